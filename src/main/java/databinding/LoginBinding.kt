/*
 * Holds the views of the two login steps in lateinit fields that start unset. Each must be
 * assigned before it is read, or the read throws UninitializedPropertyAccessException. kind is
 * stored but read nowhere here.
 */
package databinding

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.button.MaterialButton

/** Binding of fragment_email_login (layout 2131492932): the email panel and the password panel. */
class LoginBinding(val kind: Int) {
    lateinit var secondaryButton: MaterialButton
    lateinit var continueButton: MaterialButton
    lateinit var etEmail: EditText
    lateinit var etPassword: EditText
    lateinit var ivExtra: ImageView
    lateinit var ivAction: ImageView
    lateinit var firstStepLayout: LinearLayout
    lateinit var secondStepLayout: LinearLayout
    lateinit var emailLabel: TextView
    lateinit var emailError: TextView
    lateinit var passwordError: TextView
    lateinit var actionText: TextView
}
