package app.net.params

/**
 * Decoding requires appId, because LogInParamsSerializer supplies no default for it.
 */
data class LogInParams(val appId: String) {
    companion object
}
