/*
 * Models one patient record that is decoded through PatientItemSerializer, which passes a bitmask
 * of seen fields to the seven-argument constructor so that it can reject missing fields and
 * default isDelete.
 */
package app.data.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * For example, seen = 31 decodes with isDelete 0, seen = 63 keeps the decoded isDelete, and seen =
 * 15 throws because the fifth field is absent.
 */
@Serializable(with = PatientItemSerializer::class)
data class PatientItem(
    val patientId: String?,
    val userName: String?,
    val sex: Int?,
    val age: Int?,
    val diseaseName: String?,
    val isDelete:Int?=0
) {
    /**
     * Leaves sex, age and diseaseName null and sets isDelete to 0.
     */
    constructor(patientId: String?, userName: String?) : this(patientId, userName, null, null, null, 0)

    /**
     * Used by PatientItemSerializer: the first five fields must appear (bits 1..16), isDelete is 0 when absent (bit 32).
     */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, patientId: String?, userName: String?, sex: Int?, age: Int?, diseaseName: String?, isDelete: Int?) : this(
        kotlin.run { if (31 != (seen and 31)) throwMissingFieldException(seen, 31, PatientItemSerializer.descriptor); patientId },
        userName, sex, age, diseaseName, if ((seen and 32) == 0) 0 else isDelete
    )
}
