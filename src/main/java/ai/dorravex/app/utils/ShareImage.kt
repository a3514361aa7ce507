/*
 * Loads imageUrl as a bitmap and sends it to a WeChat chat session as an image message with a
 * 150x150 thumbnail. Before loading, it needs both an API object and a non-empty AppID, and throws
 * IllegalStateException otherwise. Load and send errors are printed and rethrown. The Glide target
 * is cleared in every case, and a null bitmap sends nothing.
 */
package ai.dorravex.app.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

suspend fun shareImage(
    context: Context,
    imageUrl: String
) {

    val api = WeChatApiProvider.getApi(context)
        ?: throw IllegalStateException("WeChat API init failed")

    // The cached AppID is used first; loadAppId runs only when the cache is null.
    val appId = WeChatApiProvider.cachedAppId ?: WeChatApiProvider.loadAppId(context)
    if (appId.isNullOrEmpty()) {
        throw IllegalStateException("AppID not found")
    }

    // Declared outside the try so the finally block can clear it even when get() throws.
    var target: FutureTarget<Bitmap>? = null
    try {
        val futureTarget = Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .submit()
        target = futureTarget
        val bitmap = futureTarget.get()

        if (bitmap != null) {

            val imgObj = WXImageObject()
            imgObj.imageData = WeChatApiProvider.bitmapToBytes(bitmap, maxBytes = 10 * 1024)

            val msg = WXMediaMessage()
            msg.mediaObject = imgObj


            // createScaledBitmap may hand back the source bitmap itself, which the identity check
            // below guards before recycling.
            val thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
            msg.thumbData = WeChatApiProvider.bitmapToBytes(thumb, maxBytes = 32)
            if (thumb !== bitmap) thumb.recycle()


            val req = SendMessageToWX.Req().apply {
                transaction = WeChatApiProvider.buildTransaction("img")
                message = msg
                scene = SendMessageToWX.Req.WXSceneSession
            }

            // The Boolean result of sendReq is not used, unlike in shareMiniProgram.
            api.sendReq(req)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        throw e
    } finally {
        target?.let { Glide.with(context).clear(it) }
    }

}
