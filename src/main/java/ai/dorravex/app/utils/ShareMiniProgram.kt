/*
 * Builds a WeChat mini-program share for a chat session from the given fields and returns whether
 * sendReq accepted it. As in shareImage, a missing API object or AppID throws
 * IllegalStateException before anything else runs. The thumbnail is optional. An empty imageUrl or
 * any load error leaves thumbData unset, and the share is still sent.
 */
package ai.dorravex.app.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject

suspend fun shareMiniProgram(
    context: Context,
    webPageUrl: String,
    miniProgramType: Int,
    userName: String,
    path: String,
    title: String,
    description: String,
    imageUrl: String
): Boolean {
    val api = WeChatApiProvider.getApi(context)
        ?: throw IllegalStateException("WeChat API init failed")

    // appId is only checked here; it is not put into the request.
    val appId = WeChatApiProvider.cachedAppId ?: WeChatApiProvider.loadAppId(context)
    if (appId.isNullOrEmpty()) {
        throw IllegalStateException("AppID not found")
    }


    val miniProgramObj = WXMiniProgramObject().apply {
        this.webpageUrl = webPageUrl
        this.miniprogramType = miniProgramType
        this.userName = userName
        this.path = path
    }

    val msg = WXMediaMessage(miniProgramObj).apply {
        this.title = title
        this.description = description
        if (imageUrl.isNotEmpty()) {
            try {
                val futureTarget = Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .override(400, 400)
                    .submit()
                // The inner finally clears the target even when get() throws, and the outer catch
                // then swallows the error.
                try {
                    val bitmap = futureTarget.get()

                    bitmap?.let {
                        thumbData = WeChatApiProvider.bitmapToBytes(it, maxBytes = 128)
                    }
                } finally {
                    Glide.with(context).clear(futureTarget)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    val req = SendMessageToWX.Req().apply {
        transaction = WeChatApiProvider.buildTransaction("miniProgram")
        message = msg
        scene = SendMessageToWX.Req.WXSceneSession
    }

    return api.sendReq(req)
}
