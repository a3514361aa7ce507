package bindings

import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import titlebar.TitleBarBinding

/** Binding of the contact-us screen (fragment_contact_us): title bar, send button, email and text. */
class ContactUsBinding(val root: LinearLayout, val titleBar: TitleBarBinding, val button: MaterialButton, val email: EditText, val textView: EditText)
