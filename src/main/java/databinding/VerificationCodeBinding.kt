package databinding

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import titlebar.TitleBarBinding

/** Binding of fragment_verification_code (VerificationCodeFragment): the hidden code input, its six boxes, resend and phone. */
class VerificationCodeBinding(
    val root: LinearLayout, val toolbar: TitleBarBinding, val etVerifyCode: EditText, val tvCode1: TextView, val tvCode2: TextView,
    val tvCode3: TextView, val tvCode4: TextView, val tvCode5: TextView, val tvCode6: TextView, val resendButton: TextView, val tvPhone: TextView
)
