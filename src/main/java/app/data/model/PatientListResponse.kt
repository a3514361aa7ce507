/*
 * One page of patient records with paging totals, and every field is required when decoding.
 */
package app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatientListResponse(
    val total: Int,
    val list: List<PatientItem>,
    val pageNum: Int,
    val pageSize: Int,
    val pages: Int,
    val hasNextPage: Boolean
)
