/*
 * Privacy and terms consent step that suspends until the user taps agree or decline in a
 * non-cancelable dialog, or returns Skipped at once if the "agreed" flag in the
 * "privacy_and_terms_dialog" MMKV store is already true. Both click actions share one BooleanRef,
 * so whichever fires first resumes the coroutine and a later one does nothing. The dialog message
 * is built from string resources, with two AgreementSpan links placed between the plain parts.
 */
package app.fenmenix

import ai.dorravex.app.R

import android.app.AlertDialog
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import app.dialog.ActionClickListener
import app.helpers.AgreementSpan
import app.helpers.UiHelpers
import app.ui2.HostActivity
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

class PrivacyDialogStep : AdChecker {

    override val priority: Int = 1000

    /**
     * The step is wanted while mmkv.decodeBool("agreed") in the "privacy_and_terms_dialog" store returns
     * false.
     */
    override suspend fun shouldShow(host: HostActivity): Boolean {
        val mmkv = MMKV.mmkvWithID("privacy_and_terms_dialog")
        return !mmkv.decodeBool("agreed")
    }

    override suspend fun show(host: HostActivity): AdOutcome {
        return suspendCancellableCoroutine { cont ->
            val resumed = Ref.BooleanRef()
            val onAgree = ConsentAcceptedAction(resumed, cont)
            val onDecline = ConsentDeclinedAction(resumed, cont)
            // The flag is read again here, so show() still skips correctly when called without a
            // prior shouldShow() check.
            val mmkv = MMKV.mmkvWithID("privacy_and_terms_dialog")
            // Already agreed: no dialog is shown, and the step goes on
            if (mmkv.decodeBool("agreed")) {
                cont.resumeWith(Result.success(AdOutcome.Skipped))
                return@suspendCancellableCoroutine
            }
            val dialog = AlertDialog.Builder(host).create()
            val dialogView = LayoutInflater.from(host).inflate(R.layout.style_privacy_ns, null)
            dialog.setView(dialogView)
            val messageText = dialogView.findViewById<TextView>(R.id.message_text)
            val agreeButton = dialogView.findViewById<Button>(R.id.agree_button)
            val disagreeText = dialogView.findViewById<TextView>(R.id.disagree_text)
            val colorPrimary = host.getColor(R.color.color_primary)
            val privacySpan = SpannableString(host.getString(R.string.read_privacy_agreement))
            privacySpan.setSpan(
                AgreementSpan(host, colorPrimary, 3),
                0,
                privacySpan.length,
                33
            )
            val termsSpan = SpannableString(host.getString(R.string.read_user_agreement))
            termsSpan.setSpan(
                AgreementSpan(host, colorPrimary, 2),
                0,
                termsSpan.length,
                33
            )
            // Parts are appended in a fixed order: message, privacy link, middle text, terms link,
            // closing text; changing the order changes the sentence the user reads.
            messageText.text = host.getString(R.string.privacy_dialog_message)
            messageText.append(privacySpan)
            messageText.append(SpannableString(host.getString(R.string.privacy_dialog_message_mid)))
            messageText.append(SpannableString(termsSpan))
            messageText.append(SpannableString(host.getString(R.string.privacy_dialog_message_prefix_service)))
            // Without LinkMovementMethod, clickable spans in a TextView get no taps, so any
            // clickable spans among the appended links would not react.
            messageText.movementMethod = LinkMovementMethod.getInstance()
            agreeButton.setOnClickListener(
                ActionClickListener(host, onAgree, dialog, 7)
            )
            disagreeText.setOnClickListener(
                ActionClickListener(onDecline, dialog, host, 8)
            )
            // Back presses and outside taps can't dismiss the dialog, so the coroutine can only
            // leave through the agree or decline listener.
            dialog.setCancelable(false)
            dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
            // This call replaces the transparent background set on the line above.
            dialog.getWindow()?.setBackgroundDrawableResource(R.drawable.bg_white_12dp)
            dialog.getWindow()?.getAttributes()?.windowAnimations = R.style.DialogAnimation
            dialog.show()
            // Width is set after show() to 85% of the screen; for a 1080 px wide screen that gives
            // 918 px.
            val screenWidth = host.getResources().getDisplayMetrics().widthPixels
            val calculatedWidth = (screenWidth * 0.85).toInt()
            dialog.getWindow()?.setLayout(calculatedWidth, -2)
        }
    }
}
