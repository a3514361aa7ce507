/*
 * Suspend function that ignores its CoroutineScope and calls callback with null.
 */
package app.ui.home

import kotlinx.coroutines.CoroutineScope

class ClearLambda(private val callback: (ServiceMsgInfo?) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = callback.invoke(null)
}
