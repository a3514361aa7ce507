/*
 * Holds the string-valued options of a start request, each with a default. AsrStartDataSerializer
 * repeats these defaults when it decodes and when it decides what to omit, so a changed default
 * must be changed there too.
 */
package m

import kotlinx.serialization.Serializable

@Serializable(with = AsrStartDataSerializer::class)
public data class AsrStartData(
    val format: String = "pcm",
    val sample: String = "16k",
    val variable: String = "false",
    val punctuation: String = "true",
    val postProc: String = "true",
    val maxEndSilence: String = "200",
    val speakerSeparate: String = "false",
    val context: String = "Clinova医疗问答，用户口述症状或提问"
){
    /**
     * Labels three fields by their snake_case serial names rather than their property names.
     */
    override fun toString(): String {
        val b = StringBuilder()
        b.append("AsrStartData(format=").append(format)
            .append(", sample=").append(sample)
            .append(", variable=").append(variable)
            .append(", punctuation=").append(punctuation)
            .append(", post_proc=").append(postProc)
            .append(", max_end_silence=").append(maxEndSilence)
            .append(", speaker_separate=").append(speakerSeparate)
            .append(", context=").append(context)
            .append(")")
        return b.toString()
    }
}
