/*
 * Fetches a share code for chatId, then builds a page URL, a mini-program path and a title and
 * passes them to SendMiniProgramToWeChat on the IO dispatcher. A blank code, an API failure, a
 * false return or a thrown exception each show toast_share_chat_failed with a short reason. Every
 * toast needs a non-null context, so without one the action fails silently.
 */
package app.ui.home

import ai.dorravex.app.R

import android.content.Context
import android.net.Uri
import api.DataResponse
import app.helpers.SendMiniProgramToWeChat
import app.helpers.UiHelpers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer

class ShareChatAction(
    private val viewModel: HomeViewModel,
    private val chatId: String,
    private val context: Context?,
    private val shareTitle: String?,
) {
    suspend operator fun invoke() {
        val appContext = context
        val url = "https://api.example/medseekcn/chat/shareCode?chatId=$chatId"
        val result = viewModel.apiClient.get(url, DataResponse.serializer(String.serializer()))
        result.onSuccess {
            val shareCode = it.data
            // A blank code counts as a failure even when the request succeeded.
            if (shareCode.isBlank()) {
                appContext?.let { ctx ->
                    UiHelpers.showToast(ctx, ctx.getString(R.string.toast_share_chat_failed, "shareCode is empty"))
                }
                return
            }
            val pageUrl = "https://h5.example/#/shareAgent?code=$shareCode"
            // The code is URL-encoded in the mini-program path but is inserted into pageUrl as it
            // is.
            val miniPath = "Mainbranch/pages/assistantSharePage?assistantId=-1&code=${Uri.encode(shareCode)}"
            // The trimmed title is used when it is non-empty; a title of "  " or null falls back
            // to the default.
            val wechatTitle = shareTitle?.trim().takeIf { !it.isNullOrEmpty() } ?: "DorraVex 对话分享"
            val wechatDesc = ""
            val hdImageUrl = "https://static.example/static/mini-share.png"
            // With no context the share stops here, with no toast.
            val ctx = appContext ?: return
            try {
                val ok = withContext(Dispatchers.IO) {
                    SendMiniProgramToWeChat(
                        context = ctx,
                        miniProgramType = 0,
                        miniA = "YOUR_MINI_PROGRAM_ID",
                        pageUrl = pageUrl,
                        path = miniPath,
                        title = wechatTitle,
                        desc = wechatDesc,
                        hdImageUrl = hdImageUrl,
                    )
                }
                if (!ok) {
                    UiHelpers.showToast(ctx, ctx.getString(R.string.toast_share_chat_failed, "send request failed"))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                UiHelpers.showToast(ctx, ctx.getString(R.string.toast_share_chat_failed, e.message ?: "unknown"))
            }
        }.onFailure {
            appContext?.let { ctx ->
                UiHelpers.showToast(ctx, ctx.getString(R.string.toast_share_chat_failed, it.message ?: "unknown"))
            }
        }
    }
}
