package app.login

import android.os.Bundle
import androidx.navigation.NavArgs

/** NewPasswordFragment's argument: the email the reset screen passes (ResetPasswordToNewPasswordAction). */
data class NewPasswordArgs(val email: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewPasswordArgs =
            NewPasswordArgs(bundle.getString("email") ?: throw IllegalArgumentException("Required argument \"email\" is missing"))
    }
}
