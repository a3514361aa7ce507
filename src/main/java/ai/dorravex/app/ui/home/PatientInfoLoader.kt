/*
 * Fetches one patient's info and stores the raw result. On success it rebuilds the Patient UI
 * state, merging into the shown patient only when the ids match.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import app.fenmenix.CommonUtils
import api.DataResponse
import app.data.model.PatientItem
import app.ui.home.Patient
import app.data.model.PatientInfoData

internal suspend fun HomeViewModel.loadPatientInfo(patientId: String) {
    val result = apiClient.get(
        CommonUtils.concatTwo("https://api.example/chat/patient/info?patientId=", patientId),
        DataResponse.serializer(PatientInfoData.serializer())
    )
    // The raw result is published even on failure, and in that case uiState stays unchanged.
    patientInfoResult.value = result
    if (result.isSuccess) {
        val info = result.getOrThrow().data
        // Only merge into the current patient when it is the same one
        val current = (uiState.value as? Patient)?.takeIf { it.info.patientId == patientId }?.info
        // With no matching patient, a new item is built straight from the response, nulls
        // included.
        val patient = if (current == null) {
            PatientItem(
                patientId = patientId,
                userName = info.name,
                age = info.age,
                sex = info.sex,
                diseaseName = info.diseaseName,
                isDelete = info.isDelete
            )
        } else {
            // A deleted patient (isDelete 1) refreshes only the name and the delete flag. In both
            // branches a null name from the server keeps the current one.
            if (info.isDelete == 1) {
                current.copy(userName = info.name ?: current.userName, isDelete = 1)
            } else {
                current.copy(
                    userName = info.name ?: current.userName,
                    age = info.age ?: current.age,
                    sex = info.sex ?: current.sex,
                    diseaseName = info.diseaseName ?: current.diseaseName,
                    isDelete = info.isDelete
                )
            }
        }
        uiState.value = Patient(info = patient)
    }
}
