/*
 * Suspends until ClickBackManager has handled the click-back for the given OAID MD5.
 */
package app.auth

import app.dialog.ClickBackManager
import kotlinx.coroutines.coroutineScope

suspend fun clickBackRetryCoroutine(oaidMd5: String) = coroutineScope {
    ClickBackManager.handleClickBack(oaidMd5)
}
