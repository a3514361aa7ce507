// Stand-in for Aliyun's TigerTally WAF SDK (com.aliyun.TigerTally, not served by any registry): only the members
// that the app calls. vmpSign returns the hex SHA-256 of the signed bytes (the app sends it as the wToken header);
// init reports success (code 0) to its listener on the main thread, later, as the SDK does once it is ready.
package com.aliyun.TigerTally

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.MessageDigest

object TigerTallyAPI {
    @JvmStatic
    fun vmpSign(type: Int, data: ByteArray): String? =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    enum class CollectType { DEFAULT, NOT_GRANTED }

    @JvmStatic
    fun init(context: Context, appKey: String, type: CollectType, options: Map<String, String>?, listener: TTInitListener?): Int {
        Handler(Looper.getMainLooper()).post { listener?.onInitFinish(if (appKey.isBlank()) -9 else 0) }
        return 0
    }
}
