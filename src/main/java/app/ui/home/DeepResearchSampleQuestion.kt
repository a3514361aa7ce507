package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Both properties have defaults, so a payload missing id or text decodes to 0 or "".
 */
@Serializable(with = DeepResearchSampleQuestionSerializer::class)
data class DeepResearchSampleQuestion(val id: Int = 0, val text: String = "")
{
    /** The hand serializer's constructor: seen marks the keys read (0x1 id, 0x2 text). */
    constructor(seen: Int, id: Int, text: String?) : this(id, text ?: "")
}
