/*
 * Suspend function that ignores its CoroutineScope and passes the stored value to callback.
 */
package app.ui.home

import kotlinx.coroutines.CoroutineScope

class DispatchLambda(private val callback: (ServiceMsgInfo?) -> Unit, private val value: ServiceMsgInfo?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = callback.invoke(value)
}
