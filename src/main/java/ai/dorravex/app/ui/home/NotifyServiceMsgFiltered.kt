package ai.dorravex.app.ui.home

/**
 * Passes the filtered message to the callback; does nothing without one.
 */
internal fun notifyServiceMsgFiltered(onComplete: ((ServiceMessage?) -> Unit)?, message: ServiceMessage) {
    onComplete?.invoke(message)
}
