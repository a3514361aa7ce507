/*
 * Posts a PatientListRequest to the view model's patient list URL and hands the raw result,
 * success or failure alike, to one of two LiveData streams chosen by isPrimary.
 */
package app.ui.home

import api.DataResponse
import app.data.model.PatientListRequest
import app.data.model.PatientListResponse

class SendChatRequestLambda(
    private val chatId: Int,
    private val assistantId: Int,
    private val content: String,
    private val repository: HomeViewModel,
    private val isPrimary: Boolean
) {
    suspend operator fun invoke() {
        val params = PatientListRequest(chatId, assistantId, content)
        val result = repository.apiClient.post<DataResponse<PatientListResponse>, PatientListRequest>(
            url = repository.patientListUrl,
            body = params,
            bodySerializer = PatientListRequest.serializer(),
            responseType = DataResponse.Companion.serializer(PatientListResponse.serializer())
        )

        if (isPrimary) {
            // postValue lets this run off the main thread.
            repository._patientListRefreshLiveData.postValue(result)

        } else {
            repository._patientListMoreLiveData.postValue(result)
        }
    }
}

/**
 * Arguments pass by position, so pageNum, size and userName become chatId, assistantId and
 * content.
 */
internal suspend fun sendChatRequest(pageNum: Int, size: Int, userName: String, repository: HomeViewModel, isPrimary: Boolean) =
    SendChatRequestLambda(pageNum, size, userName, repository, isPrimary)()
