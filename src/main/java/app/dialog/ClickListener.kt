package app.dialog

import android.view.View

/** A click that is only taken (kind 2: a tap on the red packet's share panel does not fall through to the dialog). */
class ClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {}
}
