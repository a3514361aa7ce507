// Stand-in for Aliyun TigerTally's init listener (com.aliyun.TigerTally, not served by any registry): told the
// init result code (0 success, -1 to -12 failures).
package com.aliyun.TigerTally

interface TTInitListener {
    fun onInitFinish(code: Int)
}
