package login

import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment

/** A link in the terms line of the phone entry; a tap runs its action (app.login.ContextDialogAction: agreement or policy). */
class TermsClickableSpan(private val action: Function0<*>, private val fragment: Fragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        action.invoke()
    }
}
