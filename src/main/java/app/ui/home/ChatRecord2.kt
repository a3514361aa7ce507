/*
 * Holds one chat record's timestamp and its optional text, label and count.
 */
package app.ui.home

class ChatRecord2(chatId: String, val timestamp: Long, val text: String?, val label: String?, val count: Int?)
