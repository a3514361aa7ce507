/*
 * Requests the patient count as an Int wrapped in DataResponse from patientCountPath and stores
 * the call's result in _patientCountLiveData.
 */
package ai.dorravex.app.ui.dashboard

import api.DataResponse
import kotlinx.serialization.builtins.serializer

internal suspend fun LiteReadViewModel.fetchPatientCount() {
    val result = apiClient.get(
        url = patientCountPath,
        responseType = DataResponse.serializer(
            Int.serializer()
        )
    )
    _patientCountLiveData.value = result
}
