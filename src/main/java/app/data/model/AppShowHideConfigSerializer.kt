/*
 * Converts AppShowHideConfigData to and from kotlinx.serialization formats as three optional,
 * non-nullable booleans: inviteCode, certPage and taskCenter. deserialize reads whichever flags
 * are present and records each in the seen mask as 1, 2 or 4. It then passes the mask and the
 * three flags to the AppShowHideConfigData constructor that takes seen first. serialize uses the
 * same index order as descriptor and deserialize.
 */
package app.data.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * app 显示/隐藏控制类 DataSerializer
 */
@OptIn(InternalSerializationApi::class)
object AppShowHideConfigSerializer : GeneratedSerializer<AppShowHideConfigData> {
    /**
     * No type parameters are involved, so the interface's own default answer is returned.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }

    /**
     * Indices 0 to 2 here match the seen bits 1, 2 and 4 in deserialize and the indices in
     * serialize.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.data.model.AppShowHideConfig") {
        val properties = this
        properties.element<Boolean>("inviteCode", isOptional = true)
        properties.element<Boolean>("certPage", isOptional = true)
        properties.element<Boolean>("taskCenter", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): AppShowHideConfigData {
        val input = decoder.beginStructure(descriptor)
        // A flag absent from the input stays false in these locals and leaves its seen bit unset.
        var seen = 0
        var inviteCode = false
        var certPage = false
        var taskCenter = false
        var reading = true
        while (reading) {
            val index = input.decodeElementIndex(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            // decodeBooleanElement reads a plain boolean, since the elements are
                            // non-nullable Boolean in the descriptor.
                            inviteCode = input.decodeBooleanElement(descriptor, 0)
                            seen = seen or 1
                        }

                        1 -> {
                            certPage = input.decodeBooleanElement(descriptor, 1)
                            seen = seen or 2
                        }

                        2 -> {
                            taskCenter = input.decodeBooleanElement(descriptor, 2)
                            seen = seen or 4
                        }

                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }

                else -> reading = false
            }
        }

        input.endStructure(descriptor)
        // For input holding only certPage = true, seen = 2, while inviteCode and taskCenter are
        // passed as false with their bits clear.
        return AppShowHideConfigData(seen, inviteCode, certPage, taskCenter)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // These entries are not wrapped with `.nullable`, unlike the nullable fields in the other
        // serializers.
        return arrayOf<KSerializer<*>>(Boolean.serializer(), Boolean.serializer(), Boolean.serializer())
    }

    override fun serialize(encoder: Encoder, value: AppShowHideConfigData) {
        val config = value
        val output = encoder.beginStructure(descriptor)
        // A flag is written only when false or when shouldEncodeElementDefault holds, so a true flag is left out of the
        // output.
        if (output.shouldEncodeElementDefault(descriptor, 0) || !config.inviteCode) {
            output.encodeBooleanElement(descriptor, 0, config.inviteCode)
        }

        if (output.shouldEncodeElementDefault(descriptor, 1) || !config.certPage) {
            output.encodeBooleanElement(descriptor, 1, config.certPage)
        }

        if (output.shouldEncodeElementDefault(descriptor, 2) || !config.taskCenter) {
            output.encodeBooleanElement(descriptor, 2, config.taskCenter)
        }

        output.endStructure(descriptor)
    }
}
