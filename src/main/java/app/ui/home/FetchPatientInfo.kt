/*
 * Fetches one patient's info by id, publishes the raw result, and on success sets the UI state to
 * that patient as selected. If the patient already selected has the same id, fetched non-null
 * fields overwrite its fields and null ones keep the old values. Otherwise a new item is built
 * from the fetched data alone. On failure the UI state is left unchanged.
 */
package app.ui.home

import api.DataResponse
import app.data.model.PatientInfoData
import app.data.model.PatientItem

suspend fun FetchPatientInfo(viewModel: HomeViewModel, patientId: String) {
    val url = "https://adtapi.example/app/chat/patient/info?patientId=" + patientId
    val result = viewModel.apiClient.get<DataResponse<PatientInfoData>>(url, DataResponse.serializer(PatientInfoData.serializer()))
    // The signal gets the result whether the call succeeded or failed.
    viewModel._responseSignal.value = result
    result.onSuccess {
        // This runs only inside onSuccess, so getOrThrow cannot throw here.
        val patientInfo = result.getOrThrow().data
        val currentState = viewModel.uiState.value as PatientUiState?
        var selectedPatient: PatientItem? = null
        if (currentState is PatientUiStateSelected && currentState.patient.patientId == patientId) {
            val selected = currentState.patient
            // Only isDelete equal to 1 counts as deleted; null or any other value gets the full
            // merge.
            if (patientInfo.isDelete == null || patientInfo.isDelete != 1) {
                selectedPatient = currentState.patient.copy(
                    userName = patientInfo.name ?: selected.userName,
                    sex = patientInfo.sex ?: selected.sex,
                    age = patientInfo.age ?: selected.age,
                    diseaseName = patientInfo.diseaseName ?: selected.diseaseName,
                    isDelete = patientInfo.isDelete
                )
            } else {
                // Patient marked as deleted: only the name is refreshed
                selectedPatient = currentState.patient.copy(
                    userName = patientInfo.name ?: selected.userName,
                    isDelete = 1
                )
            }
        } else {
            selectedPatient = PatientItem(
                patientId = patientId,
                userName = patientInfo.name,
                sex = patientInfo.sex,
                age = patientInfo.age,
                diseaseName = patientInfo.diseaseName,
                isDelete = patientInfo.isDelete
            )
        }
        viewModel.uiState.value = PatientUiStateSelected(selectedPatient!!)
    }
}
