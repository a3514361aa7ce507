/*
 * Serializes RefsItem as a structure of sixteen fields, whose order in the descriptor fixes the
 * indices 0 to 15 used by every encode and decode call. Encoding always writes index and writes
 * each other field only when it differs from its default or the format asks for defaults. Decoding
 * loops over the indices the decoder yields, stores each value and sets one bit per field in a
 * seen mask. The mask and the raw values, including nulls for absent fields, then go to a RefsItem
 * constructor. The list serializers for mergedIndexes and mergedItems come from
 * RefsItem.lazyDelegates at positions 14 and 15 and are shared by all three methods.
 */
@file:OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Hand-written equivalent of kotlinx.serialization generated code for:
 *
 * ```kotlin
 * @Serializable
 * data class RefsItem(
 *     val dataSourceName: String = "",
 *     val databaseName: String? = null,
 *     val index: Int,
 *     val link: String? = null,
 *     val docId: String? = null,
 *     val authority: String? = null,
 *     val snippet: String = "",
 *     val title: String = "",
 *     val year: String? = null,
 *     val grade: String? = null,
 *     val answerId: String? = null,
 *     val metaData: MetaData? = null,
 *     val type: String? = null,
 *     val newIndex: Int = -1,
 *     val mergedIndexes: List<Int> = emptyList(),
 *     val mergedItems: List<RefMark> = emptyList(),
 * )
 * ```
 */
@OptIn(InternalSerializationApi::class)
object RefsItemSerializer : GeneratedSerializer<RefsItem> {

    /**
     * Only index lacks isOptional, so it is the one element a format may treat as required; the
     * element names are the keys a format reads and writes.
     */
    private val serialDescriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.AIListAdapter.Item.RefsItem") {
        element<String>("dataSourceName", isOptional = true)
        element<String?>("databaseName", isOptional = true)
        element<Int>("index")
        element<String?>("link", isOptional = true)
        element<String?>("docId", isOptional = true)
        element<String?>("authority", isOptional = true)
        element<String>("snippet", isOptional = true)
        element<String>("title", isOptional = true)
        element<String?>("year", isOptional = true)
        element<String?>("grade", isOptional = true)
        element<String?>("answerId", isOptional = true)
        // The element descriptor uses the MetaData type, while encoding and decoding go through
        // RefsMetaDataSerializer.
        element<MetaData?>("metaData", isOptional = true)
        element<String?>("type", isOptional = true)
        element<Int>("newIndex", isOptional = true)
        element<List<Int>>("mergedIndexes", isOptional = true)
        // RefsItem's own descriptor is the one being built here (element<List<RefsItem>> read it as null): the
        // element names a list of a class of the same name.
        element("mergedItems", listSerialDescriptor(buildClassSerialDescriptor("ai.dorravex.app.ui.home.AIListAdapter.Item.RefsItem")), isOptional = true)
    }

    override val descriptor: SerialDescriptor get() = serialDescriptor

    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()

    /**
     * The order must match the descriptor. The nullable wrappers mark the fields that may hold
     * null, and positions 14 and 15 reuse the lazy serializers that serialize and deserialize use.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer().nullable,
            Int.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            RefsMetaDataSerializer.nullable,
            String.serializer().nullable,
            Int.serializer(),
            RefsItem.lazyDelegates[14].value,
            RefsItem.lazyDelegates[15].value,
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: RefsItem) {
        val composite = encoder.beginStructure(serialDescriptor)
        // Read once so that both list fields use the same lazily created serializers; the casts
        // below assume position 14 holds a List<Int> serializer and position 15 a List<RefsItem>
        // one.
        val lazyDelegates = RefsItem.lazyDelegates

        if (composite.shouldEncodeElementDefault(serialDescriptor, 0) || value.dataSourceName != "") {
            composite.encodeStringElement(serialDescriptor, 0, value.dataSourceName)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 1) || value.databaseName != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 1, String.serializer(), value.databaseName)
        }
        // index has no default, so it is written on every call.
        composite.encodeIntElement(serialDescriptor, 2, value.index)
        if (composite.shouldEncodeElementDefault(serialDescriptor, 3) || value.link != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 3, String.serializer(), value.link)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 4) || value.docId != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 4, String.serializer(), value.docId)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 5) || value.authority != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 5, String.serializer(), value.authority)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 6) || value.snippet != "") {
            composite.encodeStringElement(serialDescriptor, 6, value.snippet)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 7) || value.title != "") {
            composite.encodeStringElement(serialDescriptor, 7, value.title)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 8) || value.year != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 8, String.serializer(), value.year)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 9) || value.grade != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 9, String.serializer(), value.grade)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 10) || value.answerId != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 10, String.serializer(), value.answerId)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 11) || value.metaData != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 11, RefsMetaDataSerializer, value.metaData)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 12) || value.type != null) {
            composite.encodeNullableSerializableElement(serialDescriptor, 12, String.serializer(), value.type)
        }
        // The default for newIndex is -1, so a value of 0 is encoded, while -1 is skipped unless
        // defaults are requested.
        if (composite.shouldEncodeElementDefault(serialDescriptor, 13) || value.newIndex != -1) {
            composite.encodeIntElement(serialDescriptor, 13, value.newIndex)
        }
        // Compared by list equality, so any empty list counts as the default and is skipped.
        if (composite.shouldEncodeElementDefault(serialDescriptor, 14) || value.mergedIndexes != emptyList<Int>()) {
            composite.encodeSerializableElement(
                serialDescriptor, 14, lazyDelegates[14].value as KSerializer<List<Int>>, value.mergedIndexes,
            )
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 15) || value.mergedItems != emptyList<RefsItem>()) {
            composite.encodeSerializableElement(
                serialDescriptor, 15, lazyDelegates[15].value as KSerializer<List<RefsItem>>, value.mergedItems,
            )
        }
        composite.endStructure(serialDescriptor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): RefsItem {
        val composite = decoder.beginStructure(serialDescriptor)
        val lazyDelegates = RefsItem.lazyDelegates

        // Bit n is set when field n is read. Example: input holding only index and title gives 4
        // or 128 = 132.
        var seen = 0
        // Absent fields keep these placeholders, null or 0 for the Int fields, and only the seen
        // mask tells the constructor which values were actually read.
        var dataSourceName: String? = null
        var databaseName: String? = null
        var index = 0
        var link: String? = null
        var docId: String? = null
        var authority: String? = null
        var snippet: String? = null
        var title: String? = null
        var year: String? = null
        var grade: String? = null
        var answerId: String? = null
        var metaData: MetaData? = null
        var type: String? = null
        // Starts at 0 rather than the default -1; the bit 1 shl 13 records whether a value was
        // read.
        var newIndex = 0
        var mergedIndexes: List<Int>? = null
        var mergedItems: List<RefsItem>? = null

        var reading = true
        // Fields may arrive in any order. A repeated key is decoded again and overwrites the
        // earlier value, which the nullable and list decoders receive as previousValue.
        while (reading) {
            // Any index outside 0..15 raises SerializationException.
            when (val elementIndex = composite.decodeElementIndex(serialDescriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false

                0 -> {
                    dataSourceName = composite.decodeStringElement(serialDescriptor, 0)
                    seen = seen or 1
                }

                1 -> {
                    // An explicit null in the input is stored as null and still sets bit 1.
                    databaseName = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 1,
                        deserializer = String.serializer(),
                        previousValue = databaseName,
                    )
                    seen = seen or 2
                }

                2 -> {
                    index = composite.decodeIntElement(serialDescriptor, 2)
                    // Bit 2 (value 4) marks the one element without a default.
                    seen = seen or 4
                }

                3 -> {
                    link = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 3,
                        deserializer = String.serializer(),
                        previousValue = link,
                    )
                    seen = seen or 8
                }

                4 -> {
                    docId = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 4,
                        deserializer = String.serializer(),
                        previousValue = docId,
                    )
                    // From here on, the bits are written as shifts: field n sets 1 shl n.
                    seen = seen or (1 shl 4)
                }

                5 -> {
                    authority = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 5,
                        deserializer = String.serializer(),
                        previousValue = authority,
                    )
                    seen = seen or (1 shl 5)
                }

                6 -> {
                    snippet = composite.decodeStringElement(serialDescriptor, 6)
                    seen = seen or (1 shl 6)
                }

                7 -> {
                    title = composite.decodeStringElement(serialDescriptor, 7)
                    seen = seen or (1 shl 7)
                }

                8 -> {
                    year = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 8,
                        deserializer = String.serializer(),
                        previousValue = year,
                    )
                    seen = seen or (1 shl 8)
                }

                9 -> {
                    grade = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 9,
                        deserializer = String.serializer(),
                        previousValue = grade,
                    )
                    seen = seen or (1 shl 9)
                }

                10 -> {
                    answerId = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 10,
                        deserializer = String.serializer(),
                        previousValue = answerId,
                    )
                    seen = seen or (1 shl 10)
                }

                11 -> {
                    // Nested metadata is decoded by RefsMetaDataSerializer; an explicit null
                    // leaves metaData null but still sets bit 11.
                    metaData = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 11,
                        deserializer = RefsMetaDataSerializer,
                        previousValue = metaData,
                    )
                    seen = seen or (1 shl 11)
                }

                12 -> {
                    type = composite.decodeNullableSerializableElement(
                        descriptor = serialDescriptor,
                        index = 12,
                        deserializer = String.serializer(),
                        previousValue = type,
                    )
                    seen = seen or (1 shl 12)
                }

                13 -> {
                    newIndex = composite.decodeIntElement(serialDescriptor, 13)
                    seen = seen or (1 shl 13)
                }

                14 -> {
                    // A non-nullable list, decoded through the lazy serializer at position 14 and
                    // cast to List<Int>.
                    mergedIndexes = composite.decodeSerializableElement(
                        descriptor = serialDescriptor,
                        index = 14,
                        deserializer = lazyDelegates[14].value as KSerializer<List<Int>>,
                        previousValue = mergedIndexes,
                    )
                    seen = seen or (1 shl 14)
                }

                15 -> {
                    // The items are decoded by whatever serializer lazyDelegates[15] holds, cast
                    // to a list of RefsItem.
                    mergedItems = composite.decodeSerializableElement(
                        descriptor = serialDescriptor,
                        index = 15,
                        deserializer = lazyDelegates[15].value as KSerializer<List<RefsItem>>,
                        previousValue = mergedItems,
                    )
                    seen = seen or (1 shl 15)
                }

                else -> throw SerializationException("An unknown field for index $elementIndex")
            }
        }
        // Must follow the loop so the decoder finishes the structure before the object is built.
        composite.endStructure(serialDescriptor)

        // All sixteen values and the mask go to the RefsItem constructor that takes seen; absent
        // strings and lists arrive as null.
        return RefsItem(
            seen = seen,
            dataSourceName = dataSourceName,
            databaseName = databaseName,
            index = index,
            link = link,
            docId = docId,
            authority = authority,
            snippet = snippet,
            title = title,
            year = year,
            grade = grade,
            answerId = answerId,
            metaData = metaData,
            type = type,
            newIndex = newIndex,
            mergedIndexes = mergedIndexes,
            mergedItems = mergedItems,
        )
    }
}
