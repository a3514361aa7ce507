package ai.dorravex.app.ui.home

/**
 * Signals completion by passing null; returns null when no callback is given.
 */
internal fun notifyServiceMsgComplete(onComplete: ((ServiceMessage?) -> Unit)?): Unit? =
    onComplete?.invoke(null)
