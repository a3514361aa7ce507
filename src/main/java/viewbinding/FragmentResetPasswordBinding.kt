package viewbinding

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import titlebar.TitleBarBinding

/** Binding of fragment_reset_password (ResetPasswordFragment): title bar, next button, email and its error text. */
class FragmentResetPasswordBinding(val root: LinearLayout, val toolbar: TitleBarBinding, val button: MaterialButton, val contentView: EditText, val textView: TextView) {
    /** The email field, as SwitchFunction0(15) reads it. */
    val third: EditText get() = contentView
}
