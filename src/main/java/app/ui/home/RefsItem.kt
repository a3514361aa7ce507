package app.ui.home

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * index has no default, so it must be present when decoding; every other field falls back to its
 * default when absent.
 */
@Serializable
data class RefsItem(
    val dataSourceName: String = "",
    val databaseName: String? = null,
    val index: Int,
    val link: String? = null,
    val docId: String? = null,
    val authority: String? = null,
    val snippet: String = "",
    val title: String = "",
    val year: String? = null,
    val grade: String? = null,
    var answerId: String? = null,
    val metaData: MetaData? = null,
    val type: String? = null,
    val newIndex: Int = -1,
    val mergedIndexes: List<Int> = emptyList(),
    val mergedItems: List<RefsItem> = emptyList(),
    // Not serialized; a decoded item always gets the default value
    @Transient
    val appExt: AppExt = AppExt()
) : ListItem()
