package app.fenmenix

import app.ui2.HostActivity

/** One step of the start's chain: run by [priority], highest first, when [shouldShow] says so. */
interface AdChecker {
    val priority: Int
    suspend fun shouldShow(host: HostActivity): Boolean
    suspend fun show(host: HostActivity): Any
}
