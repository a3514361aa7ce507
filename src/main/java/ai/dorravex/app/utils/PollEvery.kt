/*
 * Runs action at once, then after each interval milliseconds, until the receiver scope is no
 * longer active.
 */
package ai.dorravex.app.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.pollEvery(interval: Long, action: suspend () -> Unit) {
    while (isActive) {
        action()
        delay(interval)
    }
}
