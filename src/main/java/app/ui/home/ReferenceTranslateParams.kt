/*
 * A serializable request body that pairs a title with its text snippets.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class ReferenceTranslateParams(val title: String, val snippets: List<String>)
