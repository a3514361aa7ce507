/*
 * Reads a field as an integer and keeps it as its decimal text, then writes that text back as a
 * string. For example, a read 42 is stored as "42".
 */
package app.helpers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * 自定义序列化器：按整数读取，以 String 保存
 */
object IntToStringSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = 
        PrimitiveSerialDescriptor("IntToString", PrimitiveKind.STRING)
    
    /**
     * 反序列化：读取整数并转为 String
     */
    override fun deserialize(decoder: Decoder): String {
        // 统一按整数读取再转字符串
        return decoder.decodeInt().toString()
    }
    
    /**
     * 序列化：总是将值序列化为 String
     */
    override fun serialize(encoder: Encoder, value: String) {
        // The value is written as it is, whether or not it holds digits.
        encoder.encodeString(value)
    }
}
