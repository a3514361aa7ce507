/*
 * Submit entry point that makes the same ClickBackManager call as the retry coroutine.
 */
package app.auth

import app.dialog.ClickBackManager
import kotlinx.coroutines.coroutineScope

suspend fun clickBackSubmitCoroutine(oaidMd5: String) = coroutineScope {
    ClickBackManager.handleClickBack(oaidMd5)
}
