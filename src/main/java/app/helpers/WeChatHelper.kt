/*
 * Lazily creates one WeChat API client from the app id in the manifest metadata and registers it.
 * It then uses that client to send merchant-transfer and share requests, and it compresses bitmaps
 * under a byte limit.
 */
package app.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

object WeChatHelper {
    /**
     * Volatile so that the unsynchronized first null check in getWxApi sees a client that another
     * thread has published inside the lock.
     */
    @Volatile
    private var wxApi: IWXAPI? = null
    /**
     * Rewritten inside the lock on every attempt while wxApi is still null, so after a failed read
     * it stays null or empty.
     */
    private var appId: String? = null

    /** The app id read by getWxApi, or null before it has read one. */
    fun getAppId(): String? = appId
    
    fun getWxApi(context: Context): IWXAPI? {
        if (wxApi == null) {
            synchronized(this) {
                if (wxApi == null) {
                    val ctx = context.applicationContext
                    appId = readAppId(ctx)
                    // Leaving the synchronized block here releases the lock and leaves wxApi null,
                    // so the next call reads the metadata again.
                    if (appId.isNullOrEmpty()) return null
                    wxApi = WXAPIFactory.createWXAPI(ctx, appId, false)
                    wxApi?.registerApp(appId)
                }
            }
        }
        return wxApi
    }
    
    fun readAppId(context: Context): String? {
        try {
            // Reads the wechat_app_id string from the application's meta-data; a missing package
            // or key yields null.
            val ai = context.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val bundle = ai?.metaData
            return bundle?.getString("wechat_app_id")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }
    
    /**
     * maxSize is in kilobytes. Quality drops from 85 in steps of 10 down to 5 (nine tries at most)
     * until the output fits. If it still does not fit, the bitmap is scaled by the square root of
     * limit over size, so its area shrinks by that ratio. For example, with 32 KB (32768 bytes)
     * and 131072 bytes at quality 5, the ratio is 0.5 and 1000×800 becomes 500×400. The scaled
     * result is returned without checking the limit again.
     */
    fun compressBitmap(bitmap: Bitmap, maxSize: Int): ByteArray {
        val os = ByteArrayOutputStream()
        var quality = 85
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        val maxBytes = maxSize * 1024
        while (os.toByteArray().size > maxBytes && quality > 10) {
            os.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        }
        if (os.toByteArray().size <= maxBytes) {
            val bytes = os.toByteArray()
            try { os.close() } catch (e: Exception) { e.printStackTrace() }
            return bytes
        }
        // The scale ratio uses the compressed size measured before the buffer is cleared
        val compressedSize = os.toByteArray().size
        os.reset()
        val ratio = Math.sqrt(maxBytes.toDouble() / compressedSize.toDouble())
        // Each side is clamped to at least one pixel, because a very small ratio can truncate it
        // to zero.
        val newW = (bitmap.width * ratio).toInt().let { if (it <= 0) 1 else it }
        val newH = (bitmap.height * ratio).toInt().let { if (it <= 0) 1 else it }
        val scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true)
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, os)
        // createScaledBitmap can return the same bitmap when the size is unchanged, so only a new
        // copy is recycled and the caller's bitmap stays usable.
        if (scaled != bitmap) scaled.recycle()
        val bytes = os.toByteArray()
        try { os.close() } catch (e: Exception) { e.printStackTrace() }
        return bytes
    }
    
    fun withTimestamp(base: String) = "$base${System.currentTimeMillis()}"
    
    fun sendMerchantTransfer(context: Context, packageInfo: String) {
        val api = getWxApi(context)
        // Returns silently when no client could be created, unlike shareUrl, which throws.
        if (api == null) return
        val req = WXOpenBusinessView.Req()
        req.businessType = "requestMerchantTransfer"
        // The package info is URL-encoded as UTF-8 so that its characters cannot break the query
        // string.
        req.query = "mchId=YOUR_MCH_ID&appId=YOUR_WECHAT_APP_ID&package=${URLEncoder.encode(packageInfo, "UTF-8")}"
        api.sendReq(req)
    }

    /** Shares a web page link to a WeChat chat (the page's shareUrl JS call); throws when WeChat can't be reached. */
    fun shareUrl(context: Context, url: String) {
        val api = getWxApi(context) ?: throw IllegalStateException("WeChat API init failed")
        val req = SendMessageToWX.Req()
        // The millisecond timestamp makes each request's transaction string differ from earlier
        // ones.
        req.transaction = withTimestamp("webpage")
        req.message = WXMediaMessage(WXWebpageObject(url)).apply { title = url }
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    /** Shares a mini program card to a WeChat chat (the page's shareMiniProgram call): sendMiniProgramToWeChat. */
    suspend fun shareMiniProgram(activity: Context, webPageUrl: String, miniProgramType: Int, userName: String, path: String,
        title: String, text: String, miniProgramImageUrl: String) =
        sendMiniProgramToWeChat(activity, webPageUrl, miniProgramType, userName, path, title, text, miniProgramImageUrl)
}
