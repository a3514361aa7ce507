/*
 * Serializes GetHistoryParams with five elements, of which only size is required; timeWindow,
 * agentId, patientId and deepResearch are optional. deserialize reads elements in whatever order
 * the decoder gives them and keeps each value in a local. It records every index it sees in a bit
 * mask and fails if size never arrived. It then builds the object with its no-arg constructor and
 * fills each absent field with its default: -1 for agentId, null for the rest. serialize always
 * writes size, and writes each optional field only when it differs from that same default or the
 * format asks for defaults.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

object GetHistoryParamsSerializer : GeneratedSerializer<GetHistoryParams> {
    /**
     * Element order fixes the indices 0 to 4 used in childSerializers, deserialize and serialize,
     * so reordering or adding an element means changing all three together. agentId is a non-null
     * Int but optional, so it relies on a default value rather than null.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.GetHistoryParams") {
            element<Long?>("timeWindow", isOptional = true)
            element<Int>("size")
            element<Int>("agentId", isOptional = true)
            element<String?>("patientId", isOptional = true)
            element<Int?>("deepResearch", isOptional = true)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }

    /**
     * The order must match the descriptor. agentId uses the plain IntSerializer because it can't
     * be null, unlike timeWindow, patientId and deepResearch.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            LongSerializer.nullable,
            IntSerializer,
            IntSerializer,
            StringSerializer.nullable,
            IntSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): GetHistoryParams {
        val descriptor = descriptor
        var readMore: Boolean
        
        // Bit set of the element indices that were read
        var seen0 = 0

        var timeWindow: Long? = null
        // size and agentId start at 0 only as placeholders: a missing size throws at the check
        // below, and a missing agentId is replaced by -1.
        var size: Int = 0
        var agentId: Int = 0
        var patientId: String? = null
        var deepResearch: Int? = null


        val composite = decoder.beginStructure(descriptor)
        readMore = true

        while (readMore) {
            // The loop ends when the decoder returns -1 after the last element. A repeated index
            // simply overwrites the earlier value.
            val index = composite.decodeElementIndex(descriptor)

            when (index) {
                -1 -> {
                    readMore = false
                }
                0 -> {
                    timeWindow = composite.decodeNullableSerializableElement(descriptor, 0, LongSerializer, timeWindow)
                    seen0 = seen0 or (1 shl 0)
                }
                1 -> {
                    size = composite.decodeIntElement(descriptor, 1)
                    seen0 = seen0 or (1 shl 1)
                }
                2 -> {
                    agentId = composite.decodeIntElement(descriptor, 2)
                    seen0 = seen0 or (1 shl 2)
                }
                3 -> {
                    patientId = composite.decodeNullableSerializableElement(descriptor, 3, StringSerializer, patientId)
                    seen0 = seen0 or (1 shl 3)
                }
                4 -> {
                    deepResearch = composite.decodeNullableSerializableElement(descriptor, 4, IntSerializer, deepResearch)
                    seen0 = seen0 or (1 shl 4)
                }
                else -> {
                    // Any index outside 0 to 4 aborts decoding instead of being skipped.
                    throw SerializationException("An unknown field for index $index")
                }
            }
        }


        composite.endStructure(descriptor)

        // Mask 2 is bit 1, which is size. For example, input carrying only agentId gives seen0 =
        // 4; 4 and 2 is 0, so the missing-field exception names size.
        if ((seen0 and 2) != 2) {
            throwMissingFieldException(seen0, 2, descriptor)
        }

        // The result is built empty and then mutated, so GetHistoryParams needs a no-arg
        // constructor and writable properties.
        val value = GetHistoryParams()

        if ((seen0 and (1 shl 0)) == 0) {
            value.timeWindow = null
        } else {
            value.timeWindow = timeWindow
        }

        value.size = size

        // The -1 default here must stay equal to the -1 tested in serialize, or a round trip would
        // change agentId.
        if ((seen0 and (1 shl 2)) == 0) {
            value.agentId = -1
        } else {
            value.agentId = agentId
        }

        if ((seen0 and (1 shl 3)) == 0) {
            value.patientId = null
        } else {
            value.patientId = patientId
        }

        if ((seen0 and (1 shl 4)) == 0) {
            value.deepResearch = null
        } else {
            value.deepResearch = deepResearch
        }

        return value
    }

    override fun serialize(encoder: Encoder, value: GetHistoryParams) {
        val output = encoder.beginStructure(descriptor)
        // Without encodeDefaults, a params object with null timeWindow, agentId -1, and null
        // patientId and deepResearch is written as size alone.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.timeWindow != null) {
            output.encodeNullableSerializableElement(descriptor, 0, LongSerializer, value.timeWindow)
        }
        val size = value.size
        val deepResearch = value.deepResearch
        val patientId = value.patientId
        val agentId = value.agentId
        // size is written unconditionally, matching the fact that it is required when reading.
        output.encodeIntElement(descriptor, 1, size)
        if (output.shouldEncodeElementDefault(descriptor, 2) || agentId != -1) {
            output.encodeIntElement(descriptor, 2, agentId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || patientId != null) {
            output.encodeNullableSerializableElement(descriptor, 3, StringSerializer, patientId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || deepResearch != null) {
            output.encodeNullableSerializableElement(descriptor, 4, IntSerializer, deepResearch)
        }
        output.endStructure(descriptor)
    }
}
