package app.net.params

/**
 * Both fields are required when decoding, because ClickBackParamsSerializer supplies no defaults.
 */
data class ClickBackParams(val oaid: String, val eventType: Int) {
    companion object
}
