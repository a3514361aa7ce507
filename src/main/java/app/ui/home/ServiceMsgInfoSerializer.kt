/*
 * Converts ServiceMsgInfo to and from a structure with three optional, nullable fields named
 * FEEDBACK, FEATURE and HIGH_FREQ, at indices 0 to 2. Decoding reads elements in whatever order
 * the format reports them, leaves absent fields null and then builds the object. Encoding writes a
 * field when it is non-null or when the format asks for defaults, so with default settings null
 * fields are left out. The descriptor indices, the childSerializers order and the constructor
 * argument order must all match.
 */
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
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ServiceMsgInfoSerializer : GeneratedSerializer<ServiceMsgInfo> {
    /**
     * The element names declared here are the keys used on the wire.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.ServiceMsgInfo") {
            element<ServiceFeedbackData?>("FEEDBACK", isOptional = true)
            element<ServiceFeatureData?>("FEATURE", isOptional = true)
            element<ServiceHighFreqData?>("HIGH_FREQ", isOptional = true)
        }

    /**
     * ServiceMsgInfo has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun deserialize(decoder: Decoder): ServiceMsgInfo {
        var feedback: ServiceFeedbackData? = null
        var feature: ServiceFeatureData? = null
        var highFreq: ServiceHighFreqData? = null
        val compositeDecoder = decoder.beginStructure(descriptor)
        var shouldContinue = true
        while (shouldContinue) {
            // -1 is DECODE_DONE and ends the loop. Any index outside 0..2 throws
            // SerializationException.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> shouldContinue = false
                // A repeated key reassigns the variable, so the later occurrence is the one that
                // ends up in the object.
                0 -> feedback =
                    compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        ServiceFeedbackData.serializer(),
                        feedback
                    )

                1 -> feature =
                    compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        ServiceFeatureData.serializer(),
                        feature
                    )

                2 -> highFreq =
                    compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        ServiceHighFreqData.serializer(),
                        highFreq
                    )

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // endStructure has to follow the loop so the decoder can close the structure it opened.
        compositeDecoder.endStructure(descriptor)
        return ServiceMsgInfo(feedback, feature, highFreq)
    }

    /**
     * Each entry follows descriptor indices 0 to 2 and is wrapped as nullable, so null values can
     * be encoded.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        ServiceFeedbackData.serializer().nullable,
        ServiceFeatureData.serializer().nullable,
        ServiceHighFreqData.serializer().nullable
    )

    override fun serialize(encoder: Encoder, value: ServiceMsgInfo) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        // With encodeDefaults off, shouldEncodeElementDefault returns false and a null feedback is
        // skipped. For example, with feedback null and feature set, the output holds only FEATURE.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.feedback != null) {
            compositeEncoder.encodeNullableSerializableElement(
                descriptor,
                0,
                ServiceFeedbackData.serializer(),
                value.feedback
            )
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.feature != null) {
            compositeEncoder.encodeNullableSerializableElement(
                descriptor,
                1,
                ServiceFeatureData.serializer(),
                value.feature
            )
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.highFreq != null) {
            compositeEncoder.encodeNullableSerializableElement(
                descriptor,
                2,
                ServiceHighFreqData.serializer(),
                value.highFreq
            )
        }
        compositeEncoder.endStructure(descriptor)
    }
}
