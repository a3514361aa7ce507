package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Serialized as a single docId key, by its hand serializer DetailParamsSerializer.
 */
@Serializable(with = DetailParamsSerializer::class)
internal data class MedDetailParams(val docId: String)
