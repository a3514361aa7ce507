/*
 * Encodes and decodes ServiceMsgFeelingsItem as three optional string fields, desc, checked and
 * unchecked, with the empty string as each field's default. serialize leaves out empty fields
 * unless the format asks for defaults. deserialize starts every field at empty and overwrites only
 * the ones present, so an omitted field and an empty one read back the same.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object ServiceMsgFeelingsItemSerializer : KSerializer<ServiceMsgFeelingsItem> {
    // 定义描述符Descriptor
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.ServiceMsgFeelingsItem") {
            element<String>("desc", isOptional = true)
            element<String>("checked", isOptional = true)
            element<String>("unchecked", isOptional = true)
        }

    // 序列化方法
    override fun serialize(encoder: Encoder, value: ServiceMsgFeelingsItem) {
        encoder.encodeStructure(descriptor) {
            // 这里的写入顺序需要与描述符中添加属性的顺序一致
            if (shouldEncodeElementDefault(descriptor, 0) || value.desc != "") {
                encodeStringElement(descriptor, 0, value.desc)
            }

            if (shouldEncodeElementDefault(descriptor, 1) || value.checked != "") {
                encodeStringElement(descriptor, 1, value.checked)
            }

            if (shouldEncodeElementDefault(descriptor, 2) || value.unchecked != "") {
                encodeStringElement(descriptor, 2, value.unchecked)
            }
        }
    }
    // 反序列化
    override fun deserialize(decoder: Decoder): ServiceMsgFeelingsItem {
        // The ServiceMsgFeelingsItem built at the end of the lambda is what decodeStructure
        // returns.
        return decoder.decodeStructure(descriptor) {
            // 变量定义
            var desc = ""
            var checked = ""
            var unchecked = ""

            // 持续解析，直到所有数据流解析完毕
            while (true) {
                // 返回当前属性所处的索引值，解析完毕后返回int类型的DECODE_DONE，即-1
                when (val index = decodeElementIndex(descriptor)) {
                    // Fields may arrive in any order, and a repeated key keeps the last value
                    // read.
                    0 -> desc = decodeStringElement(descriptor, 0)
                    1 -> checked = decodeStringElement(descriptor, 1)
                    2 -> unchecked = decodeStringElement(descriptor, 2)
                    // 解析完毕后返回如下
                    CompositeDecoder.DECODE_DONE -> break
                    // 未定义属性的异常处理
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
            // Keys never seen keep the empty string, which is the value serialize omits, so a
            // round trip restores the item unchanged.
            ServiceMsgFeelingsItem(desc, checked, unchecked)
        }
    }
}
