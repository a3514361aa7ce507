package analytics

/**
 * By default the whole view must stay visible for 1 s, and repeated exposures are allowed.
 */
data class ExposureConfig(
    val areaRate: Float = 1.0f,     // Visible area ratio (0.0 - 1.0)
    val stayDuration: Long = 1000L, // Stay duration (milliseconds)
    val repeated: Boolean = true,   // Is repeated execution allowed?
    val serverUrl: String="https://log.example/logstores/events/track",
    val debugMode: Boolean = false
)
