package app.helpers

import app.dialog.ConnectivityCheckLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Runs the action, then waits 20 seconds, for as long as the scope is active.
suspend fun periodicRefreshAction(
    scope: CoroutineScope,
    action: ConnectivityCheckLambda
) {
    // The first run is immediate; an exception from the action ends the loop.
    while (scope.isActive) {
        action.invoke()
        kotlinx.coroutines.delay(20000L)
    }
}
