/*
 * Holds fourteen optional text fields of a reference's metadata, each defaulting to null. Encoding
 * and decoding go through RefsMetaDataSerializer, not a generated serializer.
 */
package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Because every field has a default, MetaData() with no arguments gives an all-null record. The
 * extra constructor passes each field unchanged to this one and stores nothing of seen.
 */
@Serializable(with = RefsMetaDataSerializer::class)
data class MetaData(
    val chiefEditor: String? = null,
    val keywords: String? = null,
    val author: String? = null,
    val journalName: String? = null,
    val title: String? = null,
    val publishDateUnderscore: String? = null,
    val publishDateSpace: String? = null,
    val region: String? = null,
    val doi: String? = null,
    val speaker: String? = null,
    val meetingName: String? = null,
    val year: String? = null,
    val publisher: String? = null,
    val grade: String? = null,
)
{
    /** The hand serializer's constructor: seen marks the keys read. */
    constructor(
        seen: Int, chiefEditor: String?, keywords: String?, author: String?, journalName: String?, title: String?, publishDateUnderscore: String?,
        publishDateSpace: String?, region: String?, doi: String?, speaker: String?, meetingName: String?, year: String?, publisher: String?, grade: String?
    ) : this(chiefEditor, keywords, author, journalName, title, publishDateUnderscore, publishDateSpace, region, doi, speaker, meetingName, year, publisher, grade)
}
