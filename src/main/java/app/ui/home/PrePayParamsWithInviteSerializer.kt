/*
 * Reads and writes PrePayParamsWithInvite as a four-element structure: amount and inviteeId as
 * ints, taskCode and deviceId as strings. The descriptor built once in init fixes the element
 * indices that deserialize, serialize and childSerializers all depend on. Deserialize loops over
 * whatever indices the decoder reports, records each one in a bit mask and passes the mask to the
 * constructor along with the values. Serialize always writes all four elements in index order.
 */
package app.ui.home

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

@OptIn(InternalSerializationApi::class)
object PrePayParamsWithInviteSerializer : GeneratedSerializer<PrePayParamsWithInvite> {

    override val descriptor: SerialDescriptor

    init {
        // Element order sets the indices: amount 0, inviteeId 1, taskCode 2, deviceId 3.
        // Reordering them means changing every index and mask bit below.
        val serialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.PrePayParamsWithInvite") {
            element<Int>("amount")
            element<Int>("inviteeId")
            element<String>("taskCode")
            element<String>("deviceId")
        }
        descriptor = serialDescriptor
    }

    override fun deserialize(decoder: Decoder): PrePayParamsWithInvite {
        val descriptorSerial = descriptor
        val composite = decoder.beginStructure(descriptorSerial)
        var deviceId: String? = null
        // Bit flags of the fields that were read, handed on to the constructor
        var seenMask = 0
        var reading = true
        // The int fields start at 0 and the strings at null, so an absent key leaves these values
        // in place, and only the mask tells an absent amount from a real 0.
        var amount = 0
        var inviteeId = 0
        var taskCode: String? = null
        while (reading) {
            val index = composite.decodeElementIndex(descriptorSerial)
            // The nested ifs act as a when on index: -1 ends the loop, 0 to 3 choose a field, and
            // any other index throws SerializationException.
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            if (index != 3) {
                                throw SerializationException("An unknown field for index $index")
                            } else {
                                deviceId = composite.decodeStringElement(descriptorSerial, 3)
                                // Each index owns one bit, 1 shl index. Reading all four fields
                                // yields 0xF, and reading only amount and taskCode yields 0x5.
                                seenMask = seenMask or 0x8
                            }
                        } else {
                            taskCode = composite.decodeStringElement(descriptorSerial, 2)
                            seenMask = seenMask or 0x4
                        }
                    } else {
                        inviteeId = composite.decodeIntElement(descriptorSerial, 1)
                        seenMask = seenMask or 0x2
                    }
                } else {
                    amount = composite.decodeIntElement(descriptorSerial, 0)
                    seenMask = seenMask or 0x1
                }
            } else {
                reading = false
            }
        }
        composite.endStructure(descriptorSerial)
        // The constructor takes taskCode first and then the mask, so the argument order differs
        // from the element order.
        return PrePayParamsWithInvite(taskCode, seenMask, amount, inviteeId, deviceId)
    }

    /**
     * The order must match the descriptor indices, and none of these serializers is nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Int.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer()
        )
    }

    /**
     * Every element is written and none is skipped as a default, so the output always has all four
     * keys.
     */
    override fun serialize(encoder: Encoder, value: PrePayParamsWithInvite) {
        val descriptorSerial = descriptor
        val composite = encoder.beginStructure(descriptorSerial)
        composite.encodeIntElement(descriptorSerial, 0, value.amount)
        composite.encodeIntElement(descriptorSerial, 1, value.inviteeId)
        composite.encodeStringElement(descriptorSerial, 2, value.taskCode)
        composite.encodeStringElement(descriptorSerial, 3, value.deviceId)
        composite.endStructure(descriptorSerial)
    }
}
