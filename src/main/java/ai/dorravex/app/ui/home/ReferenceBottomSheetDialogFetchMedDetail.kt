/*
 * Posts docId to url off the main thread and decodes the reply as a DataResponse holding a
 * MedDetail. On success it stores that detail in medDetail and calls showMedDetail; on failure it
 * only writes a log line, and scope is used for nothing but that logging call.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.NetworkClient
import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReferenceBottomSheetDialog.fetchMedDetail(
    scope: CoroutineScope,
    networkClient: NetworkClient,
    url: String,
    docId: String
) {
    // The client already wraps the outcome in a Result
    withContext(Dispatchers.IO) {
        networkClient.post(
            url,
            MedDetailRequest(docId = docId),
            MedDetailRequest.serializer(),
            DataResponse.serializer(MedDetail.serializer())
        )
    }.onSuccess { response ->
        val detail = response.data
        // A reply that lacks title or content is dropped without a log line, so any earlier
        // medDetail stays and nothing is shown.
        if (detail.title != null && detail.content != null) {
            medDetail = detail
            showMedDetail()
        }
    }.onFailure { e ->
        AppLogger.log(scope, "ReferenceBottomSheetDialog", "fetchMedDetail failed: ${e.message}")
    }
}
