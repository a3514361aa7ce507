/*
 * Turns foreground and background callbacks into AppStartTracker reports: type 0 reports hot
 * starts, and any other type measures how long the app stays in the foreground and reports it as
 * openDuration.
 */
package analytics

import android.app.Activity
import app.helpers.ActivityLifecycleListener
import ai.dorravex.app.utils.AppLogger

/**
 * 预期：使用 type 参数区分启动行为（0 为冷启动跟踪器，1 为会话时长跟踪器）。
 */
class SessionTracker(val type: Int) : ActivityLifecycleListener {
    /**
     * 预期：在前台时先抑制冷启动回调，随后正常上报热启动和记录会话开始时间。
     * @param activity 当前展示在前台的 Activity。
     */
    override fun onForeground(activity: Activity) {
        if (type == 0) {
            // The first foreground after process start is skipped because it is counted as the
            // cold start; later foregrounds report hot.
            if (!AppStartTracker.coldStartSeen) {
                AppStartTracker.coldStartSeen = true
                AppLogger.t(this, "AppStartTracker", "skip first foreground callback (belongs to cold start)")
                return
            }
            AppStartTracker.instance.trackAppStart("hot")
        } else {
            AppStartTracker.sessionStartTime = System.currentTimeMillis()
            AppLogger.t(this, "OpenDurationTracker", "session started: ${AppStartTracker.sessionStartTime}")
        }
    }

    /**
     * 预期：冷启动跟踪器不处理退到后台行为，会话跟踪器生成打开时长事件。
     * @param activity 返回后台的 Activity。
     */
    override fun onBackground(activity: Activity) {
        if (type == 0) return
        val durationTracker = AppStartTracker.tracker
        val result = runCatching {
            val start = AppStartTracker.sessionStartTime
            if (start <= 0) return@runCatching
            val end = System.currentTimeMillis()
            // Zeroing sessionStartTime before reporting means a second background without a new
            // foreground hits the start <= 0 check and sends nothing.
            AppStartTracker.sessionStartTime = 0L
            // Example: start 10000 and end 25000 give a duration of 15000 ms; a negative value
            // after a clock change is dropped.
            val duration = end - start
            if (duration < 0) return@runCatching

            val payload = mapOf(
                "start_time" to start.toString(),
                "end_time" to end.toString(),
                "duration" to duration.toString()
            )
            AppLogger.t(durationTracker, "OpenDurationTracker", "track openDuration: $payload")
            AnalyticsManager.trackEvent("openDuration", payload)
        }
        result.onFailure {
            it.printStackTrace()
        }
    }
}
