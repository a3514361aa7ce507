package ai.dorravex.app.utils.webconfig

import ai.dorravex.app.R
import app.helpers.UiHelpers
import app.helpers.WeChatHelper
import app.ui.listeners.WebViewJsBridge
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShareMiniProgramAction(
    private val helper: WebViewJsBridge,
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
            // shared. The send runs on the IO dispatcher: the thumbnail's load blocks its thread.
            withContext(Dispatchers.IO) { WeChatHelper.shareMiniProgram(
                activity = ctx,
                webPageUrl = webPageUrl!!,
                miniProgramType = miniProgramType,
                userName = userName!!,
                path = path!!,
                title = title!!,
                text = text!!,
                miniProgramImageUrl = miniProgramImageUrl!!
            ) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            UiHelpers.showToast(helper.context, helper.context.getString(R.string.share_failed_format, e.message))
        }
    }
}
