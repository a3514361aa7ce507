/*
 * Posts on the default EventBus whether AppNoticeManager reports any unread notices.
 */
package app.dialog

import org.greenrobot.eventbus.EventBus
import app.ui.home.BooleanResult

class ConsentCheckCoroutine {

    suspend fun run() {
        val bus = EventBus.getDefault()
        val count = AppNoticeManager.unreadCount()
        // 发布是否有未读
        bus.post(BooleanResult(count > 0))
    }
}
