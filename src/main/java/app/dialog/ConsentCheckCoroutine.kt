package app.dialog

import I3.e_2
import app.ui.home.BooleanResult

class ConsentCheckCoroutine {

    suspend fun run() {
        val bus = e_2.b()
        // A zero or negative count publishes false.
        val count = AppCoroutines.fetchUnreadCount()
        // 发布是否有未读
        bus.f(BooleanResult(count > 0))
    }
}
