/*
 * Collects UI actions exposed as static methods for Java callers: clipboard copy, theme color
 * lookup, a confirmation dialog, a login prompt, the privacy policy and user agreement pages
 * through WebActivity, toasts and the downloads screen. Each takes a Context and runs its body
 * with that Context as receiver. Only getThemeColor returns a value.
 */
package app.helpers

import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.login.LoginActivity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

object UiHelpers {
@JvmField
val clickDeadlines = LinkedHashMap<String, Long>()

@JvmStatic fun copyToClipboard(context: Context, text: String): Unit = with(context) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip carries the fixed label "label" and the text as plain text.
    val clip = ClipData.newPlainText("label", text)
    clipboard.setPrimaryClip(clip)
}

/**
 * Returns the color directly when the attribute resolves to a color literal. Otherwise it treats
 * the result as a resource reference and loads it with getColor.
 */
@JvmStatic fun getThemeColor(context: Context, attr: Int): Int = with(context) {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
        value.data
    } else {
        getColor(value.resourceId)
    }
}

/**
 * Unlike showDialog, the buttons here do not dismiss the dialog: each callback receives the dialog
 * and must close it itself, and a button with no callback does nothing when tapped.
 * positiveColorRes, if given, paints the positive button's background.
 */
@JvmStatic fun showConfirmDialog(
    context: Context,
    title: String?=null,
    message: String?=null,
    positiveText: String?=null,
    negativeText: String?=null,
    positiveColorRes: Int? = null,
    cancelable: Boolean=true,
    positiveCallback: ((dialog: AlertDialog) -> Unit)? = null,
    negativeCallback: ((dialog: AlertDialog) -> Unit)? = null): Unit = with(context) {
    val dialog = AlertDialog.Builder(this).create()
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_custom, null)
    dialog.setView(view)

    val titleTextView = view.findViewById<TextView>(R.id.title)
    val messageTextView = view.findViewById<TextView>(R.id.message)
    val positiveButton = view.findViewById<Button>(R.id.positiveButton)
    val negativeButton = view.findViewById<Button>(R.id.negativeButton)
    val divider = view.findViewById<Space>(R.id.divider)

    positiveColorRes?.let { positiveButton.setBackgroundColor(getColor(it)) }
    title?.let { titleTextView.text = it } ?: run { titleTextView.visibility = View.GONE }
    message?.let { messageTextView.text = it } ?: run { messageTextView.visibility = View.GONE }
    positiveText?.let {
        positiveButton.text = it
        positiveButton.setOnClickListener { positiveCallback?.invoke(dialog) }
    } ?: run {
        positiveButton.visibility = View.GONE
        divider.visibility = View.GONE
    }
    negativeText?.let {
        negativeButton.text = it
        negativeButton.setOnClickListener { negativeCallback?.invoke(dialog) }
    } ?: run {
        negativeButton.visibility = View.GONE
        divider.visibility = View.GONE
    }
    dialog.setCancelable(cancelable)

    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)
    dialog.window?.attributes?.windowAnimations = R.style.ZoomDialogAnimation
    dialog.show()

    // The width is 85% of the screen, set after show().
    val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
    dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/**
 * Only starts the login screen for a signed-out user; the calling activity keeps running.
 */
@JvmStatic fun requireLogin(activity: FragmentActivity): Unit = with(activity) {
    if (!AppUtils.isLoggedIn()) {
        startActivity(Intent(this, LoginActivity::class.java))
    }
}

/**
 * The current time as a query value makes each launch request a different URL.
 */
@JvmStatic fun openPrivacyPolicy(context: Context): Unit = with(context) {
    WebActivity.launch(
        this,
        "https://static.example/PrivacyPolicyCHADorraVex.html?t=${System.currentTimeMillis()}",
        getString(R.string.privacy_policy)
    )
}

@JvmStatic fun openUserAgreement(context: Context): Unit = with(context) {
    WebActivity.launch(
        this,
        "https://static.example/UserAgreementCHADorraVex.html?t=${System.currentTimeMillis()}",
        getString(R.string.user_agreement)
    )
}

/**
 * Shows authCode as a short toast; a null code shows nothing.
 */
@JvmStatic fun showToast(context: Context, authCode:String?): Unit = with(context) {
    authCode?.let {
        Toast.makeText(this, "$authCode", Toast.LENGTH_SHORT).show()
    }
}

/** Opens the system's downloads list (a finished web download's "view now"). */
@JvmStatic fun openDownloadsPage(context: Context): Unit = with(context) {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
    startActivity(Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
}
