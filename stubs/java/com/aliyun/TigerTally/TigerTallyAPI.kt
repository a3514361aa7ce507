// Stand-in for Aliyun's TigerTally WAF SDK (com.aliyun.TigerTally, not served by any registry): only the member
// that the app calls. vmpSign returns the hex SHA-256 of the signed bytes (the app sends it as the wToken header).
package com.aliyun.TigerTally

import java.security.MessageDigest

object TigerTallyAPI {
    @JvmStatic
    fun vmpSign(type: Int, data: ByteArray): String? =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }
}
