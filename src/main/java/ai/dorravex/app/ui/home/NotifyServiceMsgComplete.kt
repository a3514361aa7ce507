/*
 * Signals completion to an optional callback by passing it no message.
 */
package ai.dorravex.app.ui.home

import app.ui.home.ServiceMsgInfo

internal fun notifyServiceMsgComplete(onComplete: ((ServiceMsgInfo?) -> Unit)?): Unit? =
    onComplete?.invoke(null)
