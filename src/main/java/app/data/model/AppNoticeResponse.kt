package app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * 应用公告信息返回实体
 */
@Serializable(with = AppNoticeResponseSerializer::class)
data class AppNoticeResponse (
    /**
     * 状态码
     */
    val code: String?,
    /**
     * 公告信息
     */
    val data: List<AppNoticeData>?,
    /**
     * 返回信息
     */
    val msg: String?
) {
    /**
     * 反序列化使用的构造函数，code 与 msg 必须出现，data 缺省为 null
     */
    @OptIn(InternalSerializationApi::class)
    constructor(data: List<AppNoticeData>?, code: String?, msg: String?, seen: Int) : this(
        kotlin.run {
            // 5 covers bits 1 and 4, which are code (index 0) and msg (index 2). With seen = 3
            // (code and data), 3 and 5 = 1, so throwMissingFieldException is called.
            if (5 != (seen and 5)) {
                throwMissingFieldException(seen, 5, AppNoticeResponseSerializer.descriptor)
            }
            code
        },
        if ((seen and 2) == 0) null else data,
        msg
    )

    companion object {
        // With PUBLICATION, concurrent first reads may each build a list serializer, but only one
        // is kept.
        @JvmField
        val childSerializers: Array<Lazy<KSerializer<List<AppNoticeData>>>?> = arrayOf<Lazy<KSerializer<List<AppNoticeData>>>?>(
            null,
            lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(AppNoticeDataSerializer) },
            null
        )
    }
}
