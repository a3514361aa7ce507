/*
 * Fetches the update config from the view model's URL and maps its Android section into an
 * AppUpdateInfo. It posts that info, together with its download URL, to the view model's LiveData;
 * any failure is logged and posted as a failed Result.
 */
package app.auth

import api.AppUpdateInfo
import api.ChinaUpdateDataWrapper
import api.DataResponse
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

suspend fun updateCheckCoroutine(viewModel: ForceUpdateViewModel, scope: CoroutineScope) {
    try {
        val dataResponseSerializer = DataResponse.serializer(ChinaUpdateDataWrapper.serializer())
        val networkResult = viewModel.repository.get(viewModel.updateUrl, dataResponseSerializer)
        if (networkResult.isSuccess) {
            val wrapper = networkResult.getOrThrow()
            val androidData = wrapper.data.android
            val downloadUrl = androidData.downloadUrl
            val updateInfo = AppUpdateInfo(
                minVersion = androidData.minVersion,
                forceUpdate = androidData.forceUpdate,
                downloadUrl = downloadUrl,
                displayText = androidData.displayText
            )
            viewModel.checkResult.postValue(downloadUrl)
            viewModel.checkState.postValue(Result.success(updateInfo))
        }
        // A successful Result has no exception, so only one of the two branches posts on each
        // call.
        val exception = networkResult.exceptionOrNull()
        if (exception != null) {
            AppLogger.error(scope, "检查更新失败: ${exception.message}")
            viewModel.checkState.postValue(Result.failure(exception))
        }
    } catch (e: Exception) {
        AppLogger.error(scope, "检查更新失败: ${e.message}")
        viewModel.checkState.postValue(Result.failure(e))
    }
}
