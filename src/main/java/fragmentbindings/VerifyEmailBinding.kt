package fragmentbindings

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import titlebar.TitleBarBinding

/** Binding of fragment_verify_email (VerifyEmailFragment). */
class VerifyEmailBinding(
    val root: LinearLayout, val titleBar: TitleBarBinding, val verifyBtn: MaterialButton, val verificationCode: EditText,
    val emailTv: TextView, val errorTip: TextView, val resend: TextView
)
