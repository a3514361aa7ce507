/*
 * Patient list query whose unspecified fields default to page 1 with size 10.
 */
package app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatientListRequest(
    val pageNum: Int = 1,
    val size: Int = 10,
    val userName: String = ""
)
