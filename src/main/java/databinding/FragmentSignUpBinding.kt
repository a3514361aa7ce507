package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton

/** Binding of fragment_sign_up (layout 2131492933). */
class FragmentSignUpBinding(
    val root: NestedScrollView, val submitButton: MaterialButton, val etEmail: EditText, val etNickname: EditText,
    val etPassword: EditText, val ivAction: ImageView, val emailError: TextView, val nicknameError: TextView,
    val passwordError: TextView,
)
