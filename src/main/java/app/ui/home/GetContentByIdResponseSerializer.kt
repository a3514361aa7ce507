/*
 * Reads and writes GetContentByIdResponse by hand, with a nullable content string at index 0 and a
 * nullable RecommendDetailItem list at index 1. deserialize collects the fields in any order and
 * records which ones appeared in a bit mask that goes to the constructor. serialize skips an
 * absent content unless defaults are encoded, but always writes recommendDetails. The list
 * serializer comes from GetContentByIdResponse.childSerializers[1] in all three places.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object GetContentByIdResponseSerializer : GeneratedSerializer<GetContentByIdResponse> {

    /**
     * The element order fixes the indices the decode and encode code use: 0 is content and 1 is
     * recommendDetails. Only content is marked optional.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.GetContentByIdResponse") {
            element<String?>("content", isOptional = true)
            element<List<RecommendDetailItem>?>("recommendDetails")
        }

    /**
     * The type has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): GetContentByIdResponse {
        val serialComposite = decoder.beginStructure(descriptor)

        var content: String? = null
        var recommendDetails: List<RecommendDetailItem>? = null
        // bit mask of the elements that were present in the input
        var seen1 = 0
        var remaining = true

        while (remaining) {
            // Index -1 ends the loop. Any index other than 0 or 1 throws SerializationException.
            when (val idx = serialComposite.decodeElementIndex(descriptor)) {
                -1 -> remaining = false
                0 -> {
                    // The previous value is passed along as the prior value for this element.
                    content = serialComposite.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        String.serializer(),
                        content
                    )
                    // Bit 1 marks content and bit 2 marks recommendDetails. For example, input
                    // with both keys gives 1 or 2 = 3, and input with only recommendDetails gives
                    // 2.
                    seen1 = seen1 or 1
                }
                1 -> {
                    // Reading .value gets the lazily held list serializer, the same one serialize
                    // and childSerializers use.
                    val listSerializer = GetContentByIdResponse.childSerializers[1].value as KSerializer<List<RecommendDetailItem>>
                    recommendDetails = serialComposite.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        listSerializer,
                        recommendDetails
                    ) as List<RecommendDetailItem>?
                    seen1 = seen1 or 2
                }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        // endStructure runs only after the loop has seen the end index.
        serialComposite.endStructure(descriptor)
        // The mask goes to the constructor, which decides how missing fields are handled.
        return GetContentByIdResponse(content, recommendDetails, seen1)
    }

    /**
     * The order must match the descriptor's indices, and both entries are nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val recsKSerializerOfList =
            GetContentByIdResponse.childSerializers[1].value as KSerializer<List<RecommendDetailItem>>

        return arrayOf(
            String.serializer().nullable,
            recsKSerializerOfList.nullable
        )
    }

    override fun serialize(encoder: Encoder, value: GetContentByIdResponse) {
        val composite = encoder.beginStructure(descriptor)

        // content is optional: written when set or when defaults are encoded
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.content != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.content)
        }

        val valueSerializerOfList =
            GetContentByIdResponse.childSerializers[1].value as KSerializer<List<RecommendDetailItem>>
        // recommendDetails is always written, so a null list is encoded as an explicit null.
        composite.encodeNullableSerializableElement(
            descriptor,
            1,
            valueSerializerOfList,
            value.recommendDetails
        )
        composite.endStructure(descriptor)
    }
}
