package app.helpers

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

/**
 * Shares a WeChat Mini Program card to a chat.
 * @param webpageUrl Compat content (web page)
 * @param miniProgramType Environment version: 0 release/1 test/2 preview
 * @param userName Original ID of the target mini program
 * @param path Path to be redirected to after opening the mini program
 * @param title Title of the sharing card
 * @param description Description of the sharing card
 * @param thumbUrl Thumbnail URL; no thumbnail is loaded when empty
 */
suspend fun sendMiniProgramToWeChat(
    context: Context,
    webpageUrl: String,
    miniProgramType: Int,
    userName: String,
    path: String,
    title: String,
    description: String,
    thumbUrl: String
): Boolean {
    // Returns the result of sendReq; setup failures throw, but thumbnail failures are only
    // printed.
    val wxApi = WeChatHelper.getWxApi(context)
        ?: throw IllegalStateException("WeChat API init failed")

    // 1. Prepare App ID
    var finalAppId = WeChatHelper.getAppId()
    if (finalAppId == null) {
        finalAppId = WeChatHelper.readAppId(context)
    }

    if (finalAppId.isNullOrEmpty()) {
        throw IllegalStateException("AppID not found")
    }

    val miniProgramObj = WXMiniProgramObject()
    miniProgramObj.webpageUrl = webpageUrl
    miniProgramObj.miniprogramType = miniProgramType
    miniProgramObj.userName = userName
    miniProgramObj.path = path
    val msg = WXMediaMessage(miniProgramObj)
    msg.title = title
    msg.description = description
    // The thumbnail is optional; if loading fails, the card is still sent without one.
    if (thumbUrl.isNotEmpty()) {
        try {
            // The 400x400 override limits the decoded size before compression.
            val futureTarget = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(thumbUrl)
                .override(400, 400)
                .submit()

            try {
                // get() blocks the calling thread, so this must not run on the main thread.
                val bmp = futureTarget.get()

                if (bmp != null) {
                    // WeChat requires the thumbnail to be < 128KB.
                    msg.thumbData = WeChatHelper.compressBitmap(bmp, 128)
                }
            } finally {
                com.bumptech.glide.Glide.with(context).clear(futureTarget)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val req = SendMessageToWX.Req()
    req.transaction = WeChatHelper.withTimestamp("miniProgram")
    req.message = msg
    // Scene 0 sends to a chat, as in sendImageToWeChat.
    req.scene = 0

    return wxApi.sendReq(req)
}
