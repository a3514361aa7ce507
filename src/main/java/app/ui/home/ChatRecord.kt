/*
 * Stores a chat entry with its send time and is serialized through RecordSerializer; the patient
 * and agent fields default to null. The empty companion object is where the serialization plugin
 * puts serializer().
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable(with = RecordSerializer::class)
data class ChatRecord(
    val chatId: String,
    val chatListId: String?,
    val lastContent: String,
    val msgTimestamp: Long,
    val sendTime: Long,
    val patientId: String? = null,
    val patientName: String? = null,
    val agent: Int? = null
) {
    override fun toString(): String =
        "Record(chatId=$chatId, chatListId=$chatListId, lastContent=$lastContent, msgTimestamp=$msgTimestamp, " +
            "sendTime=$sendTime, patientId=$patientId, patientName=$patientName, agent=$agent)"

    companion object
}
