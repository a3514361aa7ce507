package ai.dorravex.app.ui.dashboard

import ai.dorravex.app.net.ApiResponse

/**
 * Publishes the whole result, so observers see failures as well as banners.
 */
internal suspend fun LiteReadViewModel.fetchBanner() {
    val result = apiClient.fetch(
        path = bannerPath,
        responseSerializer = ApiResponse.serializer(
            ChatMessageItem.serializer()
        )
    )
    _bannerLiveData.value = result
}
