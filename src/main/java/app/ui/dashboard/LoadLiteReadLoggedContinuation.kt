/*
 * Sends the ViewModel's current liteReadState to the lite-list endpoint without resetting it
 * first. It then copies the returned idMaps back into that state and posts the Result to
 * liteReadListLiveData.
 */
package app.ui.dashboard

import api.DataResponse
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

suspend fun CoroutineScope.loadLiteReadLogged(viewModel: DashboardViewModel) {
    val result = viewModel.apiService.put(viewModel.liteListUrl, viewModel.liteReadState, IdMapsData.serializer(), DataResponse.serializer(LiteReadResponse.serializer()))
    result.getOrNull()?.let {
        AppLogger.info(this, it.toString())
        viewModel.liteReadState.idMaps = it.data.idMaps
        val text = "${ it.data.list.size };${it.data.list.lastOrNull()?.title}"
    }
    result.onFailure {  error ->
        AppLogger.error(this, "Error creating post: ${error.message}")
    }
    // Posted on both success and failure, so observers must check the Result.
    viewModel.liteReadListLiveData.setValue(result)
}
