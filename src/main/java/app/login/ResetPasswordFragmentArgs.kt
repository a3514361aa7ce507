/*
 * Builds ResetPasswordFragmentArgs from a navigation Bundle that holds the email string.
 */
package app.login

import android.os.Bundle

public data class ResetPasswordFragmentArgs(
  public val email: String,
) : androidx.navigation.NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ResetPasswordFragmentArgs {
      bundle.classLoader = ResetPasswordFragmentArgs::class.java.classLoader
      val __email : String?
      if (bundle.containsKey("email")) {
        __email = bundle.getString("email")
        if (__email == null) {
          throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
        }
      } else {
        __email = "email"
      }
      return ResetPasswordFragmentArgs(__email)
    }
  }
}
