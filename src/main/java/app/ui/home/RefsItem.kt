package app.ui.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.Transient

/**
 * index has no default, so it must be present when decoding; every other field falls back to its
 * default when absent.
 */
@Serializable(with = RefsItemSerializer::class)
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
{
    /** The hand serializer's constructor: seen marks the keys read (bit n for element n). */
    constructor(
        seen: Int, dataSourceName: String?, databaseName: String?, index: Int, link: String?, docId: String?, authority: String?,
        snippet: String?, title: String?, year: String?, grade: String?, answerId: String?, metaData: MetaData?, type: String?,
        newIndex: Int, mergedIndexes: List<Int>?, mergedItems: List<RefsItem>?
    ) : this(
        dataSourceName ?: "", databaseName, index, link, docId, authority, snippet ?: "", title ?: "", year, grade, answerId, metaData, type,
        if (seen and (1 shl 13) != 0) newIndex else -1, mergedIndexes ?: emptyList(), mergedItems ?: emptyList()
    )

    companion object {
        /** The serializers of the fields, by index, as the hand serializer reads them (14, 15: the lists). */
        val lazyDelegates: Array<Lazy<KSerializer<*>>> = Array(16) { i ->
            lazy<KSerializer<*>> { if (i == 14) ListSerializer(Int.serializer()) else if (i == 15) ListSerializer(serializer()) else RefsItemSerializer.childSerializers()[i] }
        }
    }
}
