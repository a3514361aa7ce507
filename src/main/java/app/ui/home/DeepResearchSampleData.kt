package app.ui.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Both fields have defaults, so an empty object still decodes.
 */
@Serializable(with = DeepResearchSampleDataSerializer::class)
data class DeepResearchSampleData(
    val desc: String = "",
    val questionList: List<DeepResearchSampleQuestion> = emptyList()
)
{
    /** The hand serializer's constructor: seen marks the keys read (0x1 desc, 0x2 questionList). */
    constructor(desc: String?, questionList: List<DeepResearchSampleQuestion>?, seen: Int) : this(desc ?: "", questionList ?: emptyList())

    companion object {
        /** The serializers of the fields, by index, as the hand serializer reads them. */
        @Suppress("UNCHECKED_CAST")
        val childSerializers: Array<Lazy<KSerializer<Any?>>> = arrayOf(lazy { String.serializer() as KSerializer<Any?> }, lazy { ListSerializer(DeepResearchSampleQuestion.serializer()) as KSerializer<Any?> })
    }
}
