package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import titlebar.TitleBarBinding

/** Binding of fragment_new_password (NewPasswordFragment). */
class NewPasswordBinding(
    val root: LinearLayout, val titleBar: TitleBarBinding, val btnConfirm: MaterialButton, val btnReset: MaterialButton, val etCode: EditText,
    val etConfirmPassword: EditText, val etPassword: EditText, val ivConfirmEye: ImageView, val ivPasswordEye: ImageView, val tvPhone: TextView,
    val tvSendCode: TextView, val tvCodeHint: TextView, val tvPasswordHint: TextView, val tvPasswordRule: TextView
)
