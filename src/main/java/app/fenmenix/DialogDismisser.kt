package app.fenmenix

import android.app.Dialog

/** Dismisses [dialog] when the step that shows it is cancelled. */
class DialogDismisser(private val dialog: Dialog) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = dialog.dismiss()
}
