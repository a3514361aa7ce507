/*
 * Runs the one-second resend countdown for three sign-in screens. i chooses which fragment class
 * the stored Fragment is cast to: 0 for NewPasswordFragment, 1 for VerificationCodeFragment, any
 * other value for VerifyEmailFragment. Each tick writes the whole seconds left into that screen's
 * button, and onFinish restores the resend label or shows the resend button. The new-password and
 * verify-email cases also keep the remaining milliseconds on the fragment and clear a sendCode
 * flag in their own MMKV store at the end.
 */
package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.NewPasswordFragment
import ai.dorravex.app.ui.login.VerificationCodeFragment
import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.os.CountDownTimer
import androidx.fragment.app.Fragment
import com.tencent.mmkv.MMKV

/**
 * i must match the fragment's real class, because every branch casts without checking and a
 * mismatch throws ClassCastException.
 */
class SendCodeCountdownTimer(
    val fragment: Fragment,
    millisInFuture: Long,
    private val i: Int
) : CountDownTimer(millisInFuture, 1000) {

    /**
     * Shortcut for the verification-code screen that fixes i to 1.
     */
    constructor(
        millisInFuture: Long,
        fragment: VerificationCodeFragment
    ) : this(fragment,millisInFuture,1)

    override fun onTick(millisUntilFinished: Long) {
        when (i) {
            0 -> {
                val f = (fragment as NewPasswordFragment)
                f.timeLeft = millisUntilFinished
                // Integer division truncates, so 59,400 ms left shows as 59s.
                val seconds = millisUntilFinished / 1000
                (fragment as NewPasswordFragment).binding!!.tvSendCode.text = "${seconds}s"
            }

            1 -> {
                val seconds = millisUntilFinished / 1000
                // This case stores no remaining time on the fragment and shows the resend label
                // with the seconds appended.
                val f = (fragment as VerificationCodeFragment)
                f.binding!!.resendButton.text = "${f.getString(R.string.text_resend_code)} (${seconds}s)"
            }

            else -> {
                val f = (fragment as VerifyEmailFragment)
                f.timeLeftMillis = millisUntilFinished
                val seconds = millisUntilFinished / 1000
                f.binding!!.resend.text = "${seconds}s"
            }
        }
    }

    override fun onFinish() {
        when (i) {
            0 -> {
                // 倒计时结束，恢复按钮状态
                val mmkv = MMKV.mmkvWithID("CountdownPrefs")
                mmkv.encode("sendCode", false)
                // context is null once the fragment is detached. The colour and the text are then
                // both skipped.
                fragment.context?.let {
                    (fragment as NewPasswordFragment).binding!!.tvSendCode.setTextColor(it.getColor(R.color.primary))
                    (fragment as NewPasswordFragment).binding!!.tvSendCode.text = it.getString(R.string.text_resend_code)
                }
            }

            // Shows the resend button, then clears codeSent once the countdown has run out.
            1 -> {
                // 显示重新发送按钮
                (fragment as VerificationCodeFragment).showResendButton()
                (fragment as VerificationCodeFragment).codeSent = false
            }

            else -> {
                // The verify-email screen uses its own store, CountdownPrefsVerify, so its flag is
                // independent of the new-password screen's flag.
                val mmkv = MMKV.mmkvWithID("CountdownPrefsVerify")
                mmkv.encode("sendCode", false)
                fragment.context?.let {
                    (fragment as VerifyEmailFragment).binding!!.resend.setTextColor(it.getColor(R.color.primary))
                    (fragment as VerifyEmailFragment).binding!!.resend.text = it.getString(R.string.text_resend_code)
                }
            }
        }
    }
}
