package app.exposure

import analytics.ExposureData
import android.view.View

/** Fires when a tracked view has stayed visible for its whole duration: marks it exposed and runs its action. */
class ExposureCheckRunnable(private val view: View, private val traceId: String, private val data: ExposureData) : Runnable {
    override fun run() {
        data.startTime = 0L
        data.runnable = null
        if (data.isExposed || data.traceId != traceId) return
        data.isExposed = true
        data.action?.invoke()
    }
}
