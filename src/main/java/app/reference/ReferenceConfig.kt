package app.reference

import kotlinx.serialization.Serializable

/**
 * Absent fields take these defaults. A cached version of 0 is overwritten by any positive remote
 * version.
 */
@Serializable(with = ReferenceConfigSerializer::class)
data class ReferenceConfig(
    val version: Int = 0,
    val fallbackType: String = "others",
    val templates: Map<String, ReferenceTemplate> = emptyMap(),
    val types: List<ReferenceTypeConfig> = emptyList(),
)

/**
 * 参考配置包。
 *
 * 说明：
 * - version 用于远端更新对比（远端 version > 本地 version 才覆盖）。
 */
