/*
 * A clickable text span that logs each tap and then opens either the user agreement or the privacy
 * policy, chosen by linkType, and draws its text in the given color with no underline.
 */
package app.helpers

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import ai.dorravex.app.utils.AppLogger

class AgreementSpan(
    private val context: Context,
    private val color: Int,
    private val linkType: Int
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // Values 0 and 2 open the user agreement; 1 and any other value open the privacy policy.
        when (linkType) {
            0 -> {
                AppLogger.log(this, "LoginDialog", "服务条款")
                UiHelpers.openUserAgreement(context)
            }
            1 -> {
                AppLogger.log(this, "LoginDialog", "隐私政策")
                UiHelpers.openPrivacyPolicy(context)
            }
            2 -> {
                AppLogger.log(this, "LoginDialog", "服务条款")
                UiHelpers.openUserAgreement(context)
            }
            else -> {
                AppLogger.log(this, "LoginDialog", "隐私政策")
                UiHelpers.openPrivacyPolicy(context)
            }
        }
    }
    
    override fun updateDrawState(ds: TextPaint) {
        // The super call applies the default link style first, so the color and underline settings
        // below replace it.
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }
}
