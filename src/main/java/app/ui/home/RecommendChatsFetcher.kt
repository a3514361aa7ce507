/*
 * Fetches content for one chat by id and, when it carries recommendation records, returns a
 * RecommendHeaderItem followed by those records. Each record has its question set to the view
 * model's pendingQuestion. The list is typed Any because it mixes the header with the records.
 */
package app.ui.home

import api.DataResponse
import app.helpers.AppUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

/**
 * Returns an empty list unless checkLogin is true and the user is logged in. It also returns an
 * empty list on any exception other than cancellation, which is rethrown.
 */
suspend fun fetchRecommendChats(
    scope: CoroutineScope,
    checkLogin: Boolean,
    viewModel: HomeViewModel,
    chatId: Int,
): List<Any> {
    val result = mutableListOf<Any>()
    // The login gate runs before any request, so a false checkLogin or a logged-out user causes no
    // network call.
    if (!checkLogin || !AppUtils.isLoggedIn()) {
        return emptyList()
    }
    try {
        // chatId is placed straight into the query string.
        val url = "https://api.service.example/app/chat/getContentById?chatId=$chatId"
        val response = viewModel.apiClient.get(
            url = url,
            responseType = DataResponse.serializer(
                GetContentByIdResponse.serializer()
            ),
        )
        response.onSuccess { data ->
            val records = data.data.recommendDetails
            // Null or empty records give an empty list, with no header either.
            if (!records.isNullOrEmpty()) {
                result.add(RecommendHeaderItem())
                records.forEach { record ->
                    record.question = viewModel.pendingQuestion
                }
                result.addAll(records)
            }
        }
        response.onFailure { error ->
            AppLogger.error(scope, "recommend request failed: " + error.message)
        }
    } catch (err: CancellationException) {
        throw err
    } catch (err: Exception) {
        AppLogger.error(scope, "recommend error: " + err.message)
        return emptyList()
    }
    return result
}
