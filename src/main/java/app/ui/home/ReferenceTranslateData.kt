/*
 * A serializable pair of title and snippets, each empty when its key is absent.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class ReferenceTranslateData(
    val titleCn: String = "",
    val snippetsCn: List<String> = emptyList(),
)
