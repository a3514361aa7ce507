package app.data.model

import kotlinx.serialization.Serializable

/**
 * 应用公告信息实体类
 */
@Serializable(with = AppNoticeDataSerializer::class)
data class AppNoticeData(
    /**
     * 消息类型
     */
    val messageType: Int?,
    /**
     * 消息 name
     */
    val name: String?,
    /**
     * 时间窗口
     */
    val timeWindow: Long?,
    /**
     * 聊天 Id
     */
    val chatId: Long?,
    /**
     * 公告标题
     */
    val title: String?,
    /** 消息 Id, 备注（如 "姓名(手机号)"）, 正文格式串 */
    val messageId: Long? = null,
    val remark: String? = null,
    val body: String? = null
) {
    /**
     * 反序列化使用的构造函数，seen 标记已读到的字段，未读到的字段取默认值
     */
    constructor(
        seen: Int,
        messageType: Int?,
        name: String?,
        timeWindow: Long?,
        chatId: Long?,
        title: String?,
        messageId: Long?,
        remark: String?,
        body: String?
    ) : this(
        if ((seen and 1) == 0) 0 else messageType,
        if ((seen and 2) == 0) null else name,
        if ((seen and 4) == 0) 0L else timeWindow,
        if ((seen and 8) == 0) 0L else chatId,
        if ((seen and 16) == 0) null else title,
        if ((seen and 32) == 0) null else messageId,
        if ((seen and 64) == 0) null else remark,
        if ((seen and 128) == 0) null else body
    )
}
