package ai.dorravex.app.utils.webconfig

import ai.dorravex.app.AppStrings
import ai.dorravex.app.utils.ContextUtils
import ai.dorravex.app.utils.WeChatHelper

class ShareMiniProgramAction(
    private val helper: WebViewJsHandlerHelper,
    private val webPageUrl: String?,
    private val userName: String?,
    private val path: String?,
    private val title: String?,
    private val text: String?,
    private val miniProgramImageUrl: String?,
    private val miniProgramType: Int
) {

    /**
     * Unlike ShareUrlAction, no result goes back to JS. A failure only shows a toast.
     */
    suspend fun run() {
        try {
            val ctx = helper.context
            // Any null argument throws at its !! and is reported through the toast, so nothing is
            // shared.
            WeChatHelper.shareMiniProgram(
                activity = ctx,
                webPageUrl = webPageUrl!!,
                miniProgramType = miniProgramType,
                userName = userName!!,
                path = path!!,
                title = title!!,
                text = text!!,
                miniProgramImageUrl = miniProgramImageUrl!!
            )
        } catch (e: Exception) {
            ContextUtils.showToast(helper.context, helper.context.getString(AppStrings.share_failed_format, e.message))
        }
    }
}
