package app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatientItem(
    val patientId: String?,
    val userName: String?,
    val sex: Int?,
    val age: Int?,
    val diseaseName: String?,
    val isDelete:Int?=0
) {
    /**
     * Builds a patient from id and name only; sex, age and diseaseName stay null, isDelete 0.
     */
    constructor(patientId: String?, userName: String?) : this(patientId, userName, null, null, null, 0)
}
