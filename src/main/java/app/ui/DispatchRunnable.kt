/*
 * Runs one deferred action chosen by switching_field, casting processTarget to match that choice.
 * With 16 the target is a chat stream, and a status check is launched for each listener whose
 * request id equals its view model's lastTimeWindow. With 21 or 22, clicks are unlocked on a
 * password or email fragment. Any other value stores the target string under key "uuid" in the
 * "uuid" MMKV instance.
 */
package app.ui

import ai.dorravex.app.ui.login.NewPasswordFragment
import ai.dorravex.app.ui.login.VerifyEmailFragment
import ai.dorravex.app.utils.AppLogger
import androidx.lifecycle.viewModelScope
import app.net.sse.ChatStream
import app.ui.home.HomeStreamListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.ui.home.ChatStatusChecker
import com.tencent.mmkv.MMKV

/**
 * Runs one of several deferred actions on [processTarget]; [switching_field] selects which.
 */
class DispatchRunnable(
    val switching_field: Int,
    val processTarget: Any
) : Runnable {

    override fun run() {
        when (switching_field) {
            16 -> {
                val hub = processTarget as ChatStream
                val listeners = hub.listeners
                AppLogger.v(hub, "eventSource", "notifyClosed called. listeners size: " + listeners.size)
                val size = listeners.size
                for (i in 0 until size) {
                    // Every listener has to be a HomeStreamListener; any other type throws
                    // ClassCastException here.
                    val listener = listeners[i] as HomeStreamListener
                    val requestId = listener.requestId
                    val viewModel = listener.viewModel
                    // Listeners left over from earlier requests are skipped, so only the one that
                    // matches the view model's current request starts a status check.
                    if (requestId != viewModel.lastTimeWindow) {
                        continue
                    }
                    AppLogger.v(listener, "HomeViewModel", "SSE onClosed. Checking status via API...")
                    viewModel.viewModelScope.launch {
                        ChatStatusChecker(this, viewModel, listener.requestId, listener).run()
                    }
                }
            }
            21 -> {
                (processTarget as NewPasswordFragment).clickLocked = false
            }
            22 -> {
                (processTarget as VerifyEmailFragment).clickLocked = false
            }
            else -> {
                val value = processTarget as String
                // runBlocking holds the calling thread until the encode call inside it finishes.
                runBlocking {
                    MMKV.mmkvWithID("uuid").encode("uuid", value)
                }
            }
        }
    }
}
