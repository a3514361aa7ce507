/*
 * Runs FetchMedDetailLambda for requestKey on the IO dispatcher, then, back in the caller's
 * context, hands the detail to the dialog and reapplies its bottom padding; a failure is only
 * logged.
 */
package app.ui.home

import ai.dorravex.app.net.NetworkClient
import api.DataResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ai.dorravex.app.utils.AppLogger

internal class MedDetailFetchLambda(
    private val api: NetworkClient,
    private val requestKey: String,
    private val dialog: SearchResultsDialogFragment,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val detailResult = withContext(Dispatchers.IO) {
            FetchMedDetailLambda(api, requestKey).invoke(this)
        }
        detailResult.onSuccess { response: DataResponse<MedDetailData> ->
            val detail = response.data
            // A detail lacking link or content is dropped silently, so the dialog keeps whatever
            // request it had before.
            if (detail.link != null && detail.content != null) {
                dialog.request = detail
                dialog.applyBottomPadding()
            }
        }
        detailResult.onFailure { e ->
            AppLogger.error(scope, "ReferenceBottomSheetDialog", "fetchMedDetail failed: ${e.message}")
        }
    }
}
