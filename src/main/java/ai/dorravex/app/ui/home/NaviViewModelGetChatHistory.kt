/*
 * Posts a history request to chatHistoryUrl and turns a successful page into one flat list, where
 * date headers (today, week, earlier) come before their chat entries, then submits that list to
 * chatHistory. Each item's timestamp is converted to milliseconds and bucketed in
 * DateUtils.zoneId. Failures and every response are only logged.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.ErrorReporter
import ai.dorravex.app.net.ApiResponse
import ai.dorravex.app.utils.AppLogger
import ai.dorravex.app.utils.DateUtils
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.CoroutineScope

internal suspend fun NaviViewModel.getChatHistory(
    scope: CoroutineScope,
    params: ChatHistoryRequest
) {

    val result = apiClient.post(
        url = chatHistoryUrl,
        body = params,
        requestSerializer = ChatHistoryRequest.serializer(),
        responseSerializer = ApiResponse.serializer(ChatListData.serializer())
    )

    result.onSuccess { response ->
        if (response.isSuccessful()) {
            val data = response.data
            if (data.items.isEmpty() || data.items.size < pageSize) {
                // Last page reached; nothing else is done here
            }
            // Build the date-grouped list of items
            if (data.items.isNotEmpty()) {
                val req = mutableListOf<Any>()
                var lastGroup = ""

                for (post in data.items) {
                    // The value is read as seconds when it has 10 digits, or when it is not 13
                    // digits and is below 1e12. For example, 1700000000 becomes 1700000000000 ms,
                    // while a 13-digit value passes through unchanged.
                    val validTimestamp = if (post.timestamp.toString().length == 10 ||
                        (post.timestamp.toString().length != 13 && post.timestamp < 1_000_000_000_000L)
                    ) {
                        post.timestamp * 1000
                    } else {
                        post.timestamp
                    }

                    val instant = Instant.ofEpochMilli(validTimestamp)
                    val dateTime = LocalDateTime.ofInstant(instant, DateUtils.zoneId)
                    val now = LocalDateTime.now(DateUtils.zoneId)

                    val today = now.withHour(0).withMinute(0).withSecond(0).withNano(0)
                    val startOfWeek = now.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                        .withHour(0).withMinute(0).withSecond(0).withNano(0)

                    // isAfter is strict, so an item at exactly midnight today falls into week. On
                    // a Monday, today equals startOfWeek, so only today and earlier can be
                    // reached.
                    val currentGroup = when {
                        dateTime.isAfter(today) -> "today"
                        dateTime.isAfter(startOfWeek) -> "week"
                        else -> "earlier"
                    }

                    // A header is added whenever the group differs from the previous item's, so
                    // each run of same-group items gets one header that carries the first post id
                    // of that run.
                    if (lastGroup != currentGroup) {
                        req += DateHeaderItem(currentGroup, post.id)
                        lastGroup = currentGroup
                    }

                    req += ChatHistoryItem(
                        id = post.id,
                        title = post.title,
                        model = post.model,
                        role = post.role,
                        group = currentGroup,
                        status = post.status,
                        count = post.count
                    )
                }
                // This is only reached with a non-empty page; an empty page leaves the current
                // list in chatHistory as it was.
                chatHistory.submit(req)
            }
        }
        AppLogger.log(scope, "$response")
    }

    result.onFailure { error ->
        ErrorReporter.logError(
            "Error creating post: ", error.message, scope
        )
    }
}
