/*
 * Adapts a callback into a suspending scope block that calls it with null.
 */
package app.ui.home

import kotlinx.coroutines.CoroutineScope

internal class InvokeCallbackLambda(
    val callback: (Any?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback(null)
    }
}
