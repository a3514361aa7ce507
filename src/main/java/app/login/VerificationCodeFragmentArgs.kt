/*
 * Navigation arguments for the verification code screen, rebuilt from a Bundle: phoneNumber is
 * required and non-null, while inviteCode is optional.
 */
package app.login

import android.os.Bundle
import androidx.navigation.NavArgs

data class VerificationCodeFragmentArgs(
    val phoneNumber: String,
    val inviteCode: String?
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VerificationCodeFragmentArgs {
            // Setting the class loader before any key is read lets the Bundle unparcel its
            // contents with this app's classes.
            bundle.setClassLoader(VerificationCodeFragmentArgs::class.java.classLoader)
            if (!bundle.containsKey("phoneNumber")) {
                throw IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue")
            }
            val phoneNumber = bundle.getString("phoneNumber")
                ?: throw IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.")
            // A missing key gives null, and a key stored with a null value also gives null.
            val inviteCode = when {
                bundle.containsKey("inviteCode") -> bundle.getString("inviteCode")
                else -> null
            }
            return VerificationCodeFragmentArgs(phoneNumber, inviteCode)
        }
    }
}
