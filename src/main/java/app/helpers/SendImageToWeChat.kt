/*
 * Shares an image from a URL to a WeChat chat: it checks the API and app ID, downloads the bitmap
 * through Glide, attaches the full image plus a 150x150 thumbnail, and sends the request. Once
 * submitted, the Glide target is cleared in finally whatever the outcome.
 */
package app.helpers

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.request.FutureTarget
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

suspend fun sendImageToWeChat(
    context: Context,
    imageUrl: String
) {
    val wxApi = WeChatHelper.getWxApi(context)
        ?: throw IllegalStateException("WeChat API init failed")
    
    // 1. Prepare App ID
    var finalAppId = WeChatHelper.getAppId()
    if (finalAppId == null) {
        // The fallback runs only on null; an empty app ID skips it and fails the check below.
        finalAppId = WeChatHelper.readAppId(context)
    }
    
    if (finalAppId.isNullOrEmpty()) {
        throw IllegalStateException("AppID not found")
    }

    // Declared outside try so finally can release the Glide request even when get() throws.
    var target: FutureTarget<Bitmap>? = null
    try {
        // 2. Use Glide to Download Image
        val futureTarget = com.bumptech.glide.Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .submit()
        target = futureTarget

        // Blocks the calling thread until the image is loaded
        val bmp = futureTarget.get()
        
        if (bmp != null) {
            // 3. Create WeChat Message Object
            val imgObj = WXImageObject()
            imgObj.imageData = WeChatHelper.compressBitmap(bmp, 10240)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
            msg.thumbData = WeChatHelper.compressBitmap(thumbBmp, 32)
            // Recycles only a newly created copy; if the scale returned the same instance, it is
            // the Glide-owned source bitmap.
            if (thumbBmp !== bmp) thumbBmp.recycle()
            // 4. Send to WeChat
            val req = SendMessageToWX.Req()
            // Transaction ID to distinguish request
            req.transaction = WeChatHelper.withTimestamp("img")
            req.message = msg

            // 0 means Session (Chat), 1 means Timeline (Friend Circle)
            req.scene = 0

            wxApi.sendReq(req)
        }

    } catch (e: Exception) {
        e.printStackTrace()
        // After logging, the failure still propagates to the caller, and finally runs first.
        throw e
    } finally {
        target?.let { com.bumptech.glide.Glide.with(context).clear(it) }
    }
}
