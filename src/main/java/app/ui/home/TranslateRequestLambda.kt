package app.ui.home

import api.ApiClient
import api.DataResponse

class TranslateRequestLambda(
    private val api: ApiClient,
    private val text: String,
    private val segments: List<String>,
) {
    /**
     * Posts text and segments as ReferenceTranslateParams to a fixed URL, and parses the reply as
     * ReferenceTranslateData.
     */
    suspend operator fun invoke(): Result<DataResponse<ReferenceTranslateData>> =
        api.post2(
            url = "https://api.example/lite/translate",
            body = ReferenceTranslateParams(text = text, segments = segments),
            bodySer = ReferenceTranslateParams.serializer(),
            resSer = DataResponse.serializer(ReferenceTranslateData.serializer()),
        )
}
