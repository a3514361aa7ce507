/*
 * Builds and shows a dialog from a custom layout; the title, the message and each of the two
 * buttons appear only when their text is given. A missing button text hides that button and the
 * spacer between the buttons. Either button dismisses the dialog before running its callback, and
 * a callback given without button text is never called.
 */
package app.helpers

import ai.dorravex.app.R
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView

fun showDialog(
    context: Context,
    title: String? = null,
    message: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    cancelable: Boolean=true,
    positiveCallback: (() -> Unit)? = null,
    negativeCallback: (() -> Unit)? = null) {
    val dialog = AlertDialog.Builder(context).create()
    // Inflated with no parent, because the dialog's window hosts the view through setView.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)
    dialog.setView(view)

    val titleTextView = view.findViewById<TextView>(R.id.title)
    val messageTextView = view.findViewById<TextView>(R.id.message)
    val positiveButton = view.findViewById<Button>(R.id.positiveButton)
    val negativeButton = view.findViewById<Button>(R.id.negativeButton)
    val divider = view.findViewById<Space>(R.id.divider)

    title?.let { titleTextView.text = it } ?: run { titleTextView.visibility = View.GONE }
    message?.let { messageTextView.text = it } ?: run { messageTextView.visibility = View.GONE }
    positiveText?.let {
        positiveButton.text = it
        positiveButton.setOnClickListener {
            dialog.dismiss()
            positiveCallback?.invoke()
        }
    } ?: run {
        positiveButton.visibility = View.GONE
        divider.visibility = View.GONE
    }
    negativeText?.let {
        negativeButton.text = it
        negativeButton.setOnClickListener {
            dialog.dismiss()
            negativeCallback?.invoke()
        }
    } ?: run {
        negativeButton.visibility = View.GONE
        divider.visibility = View.GONE
    }
    // When false, a back press or a tap outside leaves the dialog open.
    dialog.setCancelable(cancelable)

    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)
    dialog.window?.attributes?.windowAnimations = R.style.ZoomDialogAnimation
    dialog.show()

    // Sized after show(), so a 1080 px wide screen gives a 918 px wide dialog whose height follows
    // its content.
    val width = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
    dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}
