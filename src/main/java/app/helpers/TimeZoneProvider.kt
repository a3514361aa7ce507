package app.helpers

import java.time.ZoneId
import java.util.TimeZone

/**
 * The device's time zone, for the `timezone` request header and for local dates.
 */
object TimeZoneProvider {
    val zoneId: ZoneId get() = ZoneId.systemDefault()

    fun getTimeZoneId(): String = TimeZone.getDefault().id
}
