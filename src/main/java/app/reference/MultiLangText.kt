/*
 * Holds one text in Chinese and English, both defaulting to empty.
 */
package app.reference

import kotlinx.serialization.Serializable

@Serializable(with = MultiLangTextSerializer::class)
data class MultiLangText(
    val zh: String = "",
    val en: String = "",
)

/** 多语言文案。 */
