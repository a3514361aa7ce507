/*
 * Posts a chat-history request, then turns the returned records into one flat list for the view
 * model's messages, inserting a ChatHeader before each run of records that falls in a new section.
 * A record's section is "today", "week" or "earlier", judged against the current midnight and the
 * most recent Monday midnight in TimeZoneProvider's zone. Headers follow record order, so the
 * server's ordering decides how many appear. Request failures are logged, and so is every result
 * that arrives.
 */
package app.ui.home

import api.DataResponse
import app.helpers.TimeZoneProvider
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

suspend fun groupChatHistory(scope: CoroutineScope, viewModel: ChatViewModel, params: ChatHistoryParams) {
    val response = viewModel.apiClient.post(
        url = viewModel.historyUrl,
        body = params,
        bodySerializer = ChatHistoryParams.Companion.serializer(),
        responseType = DataResponse.serializer(
            ChatHistoryResponse.serializer()
        ),
    )
    response.onSuccess { result ->
        if (result.isSuccess()) {
            val data = result.data as ChatHistoryResponse
            if (data.records.isNotEmpty()) {
                val total = data.records.size + viewModel.pageSize
            }
            if (data.records.isNotEmpty()) {
                val list = mutableListOf<Any>()
                // The empty start value differs from every section name, so the first record
                // always gets a header.
                var lastSection = ""
                data.records.forEach { item ->
                    var ts = item.sendTime
                    val digits = ts.toString().length
                    // Timestamps in seconds are converted to milliseconds
                    if (digits == 10 || (digits != 13 && ts < 1000000000000L)) {
                        ts *= 1000L
                    }
                    val sendTime =                LocalDateTime.ofInstant(Instant.ofEpochMilli(ts), TimeZoneProvider.zoneId)
                    val now = LocalDateTime.now(TimeZoneProvider.zoneId)
                    // Both bounds are recomputed for each record from the current clock.
                    val startToday = now.withHour(0).withMinute(0).withSecond(0).withNano(0)
                    val startWeek = now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).withHour(0)
                        .withMinute(0).withSecond(0).withNano(0)
                    // isAfter is strict, so a record sent exactly at today's midnight is not
                    // "today"; on a Monday, when both bounds coincide, it lands in "earlier".
                    val section = when {
                        sendTime.isAfter(startToday) -> "today"
                        sendTime.isAfter(startWeek) -> "week"
                        else -> "earlier"
                    }
                    // A header is added only when the section differs from the previous record's,
                    // so records out of time order produce repeated headers.
                    if (lastSection != section) {
                        list.add(
                            ChatHeader(
                                section, item.chatId,
                            )
                        )
                        lastSection = section
                    }
                    list.add(
                        ChatItem(
                            chatId = item.chatId,
                            chatListId = item.chatListId,
                            lastContent = item.lastContent,
                            msgTimestamp = item.msgTimestamp,
                            group = section,
                            patientId = item.patientId,
                            patientName = item.patientName,
                            agent = item.agent,
                        )
                    )
                }
                // postValue hands the list to the main thread; when there are no records, nothing
                // is posted and the old list stays.
                viewModel.messages.postValue(list)
            }
        }
        AppLogger.debug(scope, result.toString())
    }
    response.onFailure { error ->
        AppLogger.error(scope, "Error creating post: " + error.message)
    }
}
