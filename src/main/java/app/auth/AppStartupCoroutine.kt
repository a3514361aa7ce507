/*
 * Refreshes the reference config, then fetches the show/hide dialog config, one after the other,
 * both through the application's network client.
 */
package app.auth

import ai.dorravex.app.MyApplication
import app.dialog.AppShowHideConfigManager
import app.reference.ReferenceConfigRepository
import kotlinx.coroutines.coroutineScope

suspend fun appStartupCoroutine(app: MyApplication) = coroutineScope {
    ReferenceConfigRepository.refreshConfig(app.networkClient)
    AppShowHideConfigManager.fetchConfig(app.networkClient)
}
