/*
 * Posts text as title and segments as snippets to the fixed translate endpoint, serializing
 * ReferenceTranslateParams and decoding a DataResponse of ReferenceTranslateData; the Result is
 * returned to the caller unchanged.
 */
package app.ui.home

import ai.dorravex.app.net.NetworkClient
import api.DataResponse

internal class TranslateRequestLambda(
    private val api: NetworkClient,
    private val text: String,
    private val segments: List<String>,
) {
    suspend operator fun invoke(): Result<DataResponse<ReferenceTranslateData>> =
        api.post(
            url = "https://api.example/lite/translate",
            body = ReferenceTranslateParams(title = text, snippets = segments),
            bodySerializer = ReferenceTranslateParams.serializer(),
            responseType = DataResponse.serializer(ReferenceTranslateData.serializer()),
        )
}
