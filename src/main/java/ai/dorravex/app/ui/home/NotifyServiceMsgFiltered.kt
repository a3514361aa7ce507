/*
 * Forwards a filtered message to the optional completion callback, if present.
 */
package ai.dorravex.app.ui.home

import app.ui.home.ServiceMsgInfo

internal fun notifyServiceMsgFiltered(onComplete: ((ServiceMsgInfo?) -> Unit)?, message: ServiceMsgInfo) {
    onComplete?.invoke(message)
}
