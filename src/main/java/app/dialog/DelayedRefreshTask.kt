/*
 * Waits half a second, then starts AppNoticeManager polling.
 */
package app.dialog

import kotlinx.coroutines.delay

class DelayedRefreshTask {

    suspend fun run() {
        delay(500L)
        AppNoticeManager.startPolling()
    }
}
