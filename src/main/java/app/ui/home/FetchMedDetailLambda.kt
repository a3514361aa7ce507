/*
 * Posts contentId, wrapped in MedDetailParams, to the med-detail endpoint and returns the decoded
 * MedDetailData response as a Result for the caller to unwrap.
 */
package app.ui.home

import api.DataResponse
import ai.dorravex.app.net.NetworkClient
import kotlinx.coroutines.CoroutineScope

internal class FetchMedDetailLambda(
    private val api: NetworkClient,
    private val contentId: String
) {
    suspend operator fun invoke(scope: CoroutineScope): Result<DataResponse<MedDetailData>> = api.post(
        "https://api.example/app/chat/medDetail",
        MedDetailParams(contentId),
        MedDetailParams.serializer(),
        DataResponse.serializer(MedDetailData.serializer())
    )
}
