/*
 * Gets a ChatMessageItem wrapped in DataResponse from bannerPath and stores the call's result in
 * _bannerLiveData.
 */
package ai.dorravex.app.ui.dashboard

import api.DataResponse

internal suspend fun LiteReadViewModel.fetchBanner() {
    val result = apiClient.get(
        url = bannerPath,
        responseType = DataResponse.serializer(
            ChatMessageItem.serializer()
        )
    )
    _bannerLiveData.value = result
}
