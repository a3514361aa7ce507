/*
 * Rebuilds the verify-email screen's three string arguments from a navigation bundle. Each key is
 * read the same way. A present key must hold a non-null string, or an IllegalArgumentException is
 * thrown. An absent key falls back to a default equal to the key's own name.
 */
package app.login

import android.os.Bundle
import kotlin.jvm.JvmStatic

data class VerifyEmailFragmentArgs(val email: String, val password: String, val nickname: String) :
    androidx.navigation.NavArgs {
    companion object {
        @JvmStatic
fun fromBundle(bundle: Bundle): VerifyEmailFragmentArgs {
            // Makes the bundle use this app's class loader before any value is read from it.
            bundle.setClassLoader(VerifyEmailFragmentArgs::class.java.classLoader)
            val __email : String?
            if (bundle.containsKey("email")) {
                __email = bundle.getString("email")
                if (__email == null) {
                    throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Example: a bundle without "email" yields an email equal to the literal string
                // email.
                __email = "email"
            }
            val __password : String?
            if (bundle.containsKey("password")) {
                __password = bundle.getString("password")
                if (__password == null) {
                    throw IllegalArgumentException("Argument \"password\" is marked as non-null but was passed a null value.")
                }
            } else {
                __password = "password"
            }
            val __nickname : String?
            if (bundle.containsKey("nickname")) {
                __nickname = bundle.getString("nickname")
                if (__nickname == null) {
                    throw IllegalArgumentException("Argument \"nickname\" is marked as non-null but was passed a null value.")
                }
            } else {
                __nickname = "nickname"
            }
            return VerifyEmailFragmentArgs(__email, __password, __nickname)
        }
    }
}
