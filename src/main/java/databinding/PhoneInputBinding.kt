package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import titlebar.TitleBarBinding

/** Binding of fragment_phone_input (PhoneInputFragment). */
class PhoneInputBinding(
    val root: ConstraintLayout, val titleBar: TitleBarBinding, val btnLogin: MaterialButton, val ivAgree: ImageView, val etInviteCode: EditText,
    val etPhone: EditText, val llContent: LinearLayout, val llInviteCode: LinearLayout, val tvTip: TextView, val tvTermsAndPrivacy: TextView
)
