package ai.dorravex.app.ui.dashboard

import ai.dorravex.app.net.ApiResponse
import kotlinx.serialization.builtins.serializer

internal suspend fun LiteReadViewModel.fetchPatientCount() {
    val result = apiClient.fetch(
        path = patientCountPath,
        responseSerializer = ApiResponse.serializer(
            Int.serializer()
        )
    )
    // Failures are published too, so observers must check the result before reading the count.
    _patientCountLiveData.value = result
}
