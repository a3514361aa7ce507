/*
 * Fetches recommended document data from holder's docUrl, decoding a DataResponse wrapping
 * RecommendDocData.
 */
package app.ui.home

import api.DataResponse

class RemoteFetchLambda(private val holder: HomeViewModel) {
    suspend operator fun invoke(): Result<DataResponse<RecommendDocData>> =
        holder.apiClient.get(holder.docUrl, DataResponse.serializer(RecommendDocData.serializer()))
}
