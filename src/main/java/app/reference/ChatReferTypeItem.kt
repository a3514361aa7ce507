package app.reference

/**
 * 参考配置中的单个参考类型定义。
 */
data class ChatReferTypeItem(
  /** 参考类型标识 */
  val value: String,
  /** 参考类型权重（参考配置表 priority） */
  val priority: Int,
  /** 参考类型头像 URL */
  val iconUrl: String,
  /** 参考类型头像本地资源 ID */
  val localIconRes: Int,
  /** 参考类型展示名（中文） */
  val titleZh: String,
  /** 是否是兜底项 */
  val isFallback: Boolean,
  /** 是否需要展示引用次数标签 */
  val showCitationBadge: Boolean,
)
