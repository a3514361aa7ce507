/*
 * Maps a FileItem list to and from a JSON string nested inside another value, so the field holds
 * text such as "[{...}]" rather than a JSON array. Reading never throws: blank text, the text null
 * or any parse failure gives an empty list.
 */
package app.helpers

import app.ui.home.FileItem
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

// 定义一个适配器（可以是单例对象）
object FileItemListSerializer : KSerializer<List<FileItem>?> {
    // 底层使用内置的列表序列化器
    private val listSerializer =
        ListSerializer(FileItem.serializer())
    /**
     * Declared as a string so that the outer format reads the field with decodeString.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FileItemListSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): List<FileItem> {
        return try {
            val str = decoder.decodeString()
            if (str.isBlank() || str == "null") {
                return emptyList()
            }
            // 使用 kotlinx 标准解析
            Json { ignoreUnknownKeys = true }.decodeFromString(listSerializer, str)
        }catch (e: Exception) {
            // 解析失败时返回空列表
            emptyList()
        }
    }

    /**
     * Writing uses the default Json settings, while reading ignores unknown keys.
     */
    override fun serialize(encoder: Encoder, value: List<FileItem>?) {
        // 如果外部真的传了 null 进来，处理一下
        if (value == null) {
            encoder.encodeNull()
            return
        }

        // 将 List 转为 JSON 字符串写出
        val jsonString = Json.encodeToString(listSerializer, value)
        encoder.encodeString(jsonString)
    }
}
