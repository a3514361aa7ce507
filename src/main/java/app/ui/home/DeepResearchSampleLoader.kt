/*
 * Fetches deep-research sample data from viewModel.sampleDataUrl. On success it stores the data in
 * viewModel.repository before posting true to loadingState, so observers find the data already
 * set. Failures are only logged.
 */
package app.ui.home

import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

suspend fun DeepResearchSampleLoader(coroutineScope: CoroutineScope, viewModel: HomeViewModel) {
    val apiClient = viewModel.apiClient
    val url = viewModel.sampleDataUrl
    val result = apiClient.get(url, DeepResearchSampleData.serializer())
    result.onSuccess { response ->
        viewModel.repository = response
        viewModel.loadingState.postValue(true)
    }.onFailure { t ->
        AppLogger.warn(coroutineScope,"HomeViewModel", "拉取深度研究示例数据失败: ${t.message}")
    }
}
