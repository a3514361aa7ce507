/*
 * Fetches welcome data from holder's welcomeUrl via its apiClient, decoding a DataResponse
 * wrapping WelcomeData.
 */
package app.ui.home

import api.DataResponse

class CachedFetchLambda(private val holder: HomeViewModel) {
    suspend operator fun invoke(): Result<DataResponse<WelcomeData>> =
        holder.apiClient.get(holder.welcomeUrl, DataResponse.serializer(WelcomeData.serializer()))
}
