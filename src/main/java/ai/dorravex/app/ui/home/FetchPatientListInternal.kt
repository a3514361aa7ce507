/*
 * Posts a request for one page of the patient list and hands the raw Result, success or failure,
 * to a LiveData chosen by isRefresh.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import app.data.model.PatientListRequest
import app.data.model.PatientListResponse

internal suspend fun HomeViewModel.fetchPatientListInternal(
    page: Int,
    size: Int,
    userName: String,
    isRefresh: Boolean
) {
    val request = PatientListRequest(page, size, userName)
    val result = apiClient.post(
        patientListUrl,
        request,
        PatientListRequest.serializer(),
        DataResponse.serializer(PatientListResponse.serializer())
    )
    // Each result goes to exactly one of the two LiveData, refresh or load-more.
    if (isRefresh) {
        _patientListRefreshLiveData.value = result
    } else {
        _patientListMoreLiveData.value = result
    }
}
