package app.ui.home

import app.data.model.ChatData
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * coroutineScope is only used as the log tag. On failure, repository and loadingState are left
 * unchanged.
 */
suspend fun DeepResearchSampleLoader(coroutineScope: CoroutineScope, viewModel: HomeViewModel) {
    val apiClient = viewModel.apiClient
    val url = viewModel.sampleDataUrl
    val result = apiClient.get(url, ChatData.serializer())
    result.onSuccess { response ->
        viewModel.setRepository(response)
        viewModel.loadingState.set(response)
    }.onFailure { t ->
        AppLogger.warn(coroutineScope,"HomeViewModel", "拉取深度研究示例数据失败: ${t.message}")
    }
}
