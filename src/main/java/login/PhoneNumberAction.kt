package login

import ai.dorravex.app.R
import android.os.Bundle
import androidx.navigation.NavDirections

/** From the phone entry to the code screen, with the number and the optional invite code (VerificationCodeFragmentArgs). */
data class PhoneNumberAction(val phoneNumber: String, val inviteCode: String?) : NavDirections {
    override val actionId: Int get() = R.id.action_phoneInputFragment_to_verificationCodeFragment

    override val arguments: Bundle get() = Bundle().apply {
        putString("phoneNumber", phoneNumber)
        putString("inviteCode", inviteCode)
    }
}
