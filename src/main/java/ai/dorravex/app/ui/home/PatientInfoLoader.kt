package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import ai.dorravex.app.ErrorReporter
import api.DataResponse
import model.Patient
import model.PatientInfo

internal suspend fun HomeViewModel.loadPatientInfo(patientId: String) {
    val result = apiClient.fetch(
        ErrorReporter.appendPatientId("https://api.example/chat/patient/info?patientId=", patientId),
        DataResponse.serializer(PatientInfo.serializer())
    )
    // The raw result is published even on failure, before uiState is touched.
    patientInfoResult.value = result
    if (result.isSuccess) {
        val info = result.getOrThrow().data
        // Only merge into the current patient when it is the same one
        val current = (uiState.value as? PatientInfoState)?.takeIf { it.patient.id == patientId }?.patient
        // With no matching current patient, every field comes from the response, nulls included.
        val patient = if (current == null) {
            Patient(
                id = patientId,
                name = info.name,
                age = info.age,
                height = info.height,
                phone = info.phone,
                status = info.status
            )
        } else {
            // Status 1 keeps the current age, height and phone, taking only name and status from
            // the response.
            if (info.status == 1) {
                current.copy(name = info.name ?: current.name, status = 1)
            } else {
                current.copy(
                    name = info.name ?: current.name,
                    age = info.age ?: current.age,
                    height = info.height ?: current.height,
                    phone = info.phone ?: current.phone,
                    status = info.status
                )
            }
        }
        uiState.value = PatientInfoState(patient = patient)
    }
}
