/*
 * Asks the server for the latest history record of one chat and decides what to do from its
 * answerStatus. run first returns if the user is not logged in. Otherwise it sends a PUT request
 * for a single record and reads the first record of a successful response. For status 1 it
 * schedules a stream reconnect through the view model, but only while aiState is 0. For statuses 2
 * to 4 it finishes the chat through onFinish. Every other outcome, including a thrown exception,
 * is only logged and leaves state unchanged.
 */
package app.ui.home

import app.helpers.AppUtils
import app.net.sse.ChatStreamRegistry
import api.DataResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import ai.dorravex.app.utils.AppLogger

internal class ChatStatusChecker(private val scope: CoroutineScope, private val viewModel: HomeViewModel, private val chatId: Long, private val onFinish: HomeStreamListener) {
    suspend fun run() {
        try {
            if (!AppUtils.isLoggedIn()) {
                return
            }
            val apiClient = viewModel.apiClient
            // timeWindow carries the numeric chatId and size = 1 limits the reply to one record.
            val params = GetHistoryParams(timeWindow = chatId, size = 1)

            val result2 = apiClient.put(
                "https://api.example/app/chat/get", params, GetHistoryParams.serializer(),
                DataResponse.serializer(ListSerializer(HistoryRecord.serializer()))
            )
            val response = result2.getOrNull()
            // records is null when the request failed, since getOrNull gives null, or when the
            // response reports no success.
            val records = if (response?.isSuccess() == true) response.data else null
            if (records != null && records.isNotEmpty()) {
                val record = records[0]
                val status = record.answerStatus
                AppLogger.debug(
                    scope,
                    "HomeViewModel",
                    "Status check result: answerStatus=" + status + ", chatId=" + record.chatId
                )

                if (status != null) {
                    when (status) {
                        1 -> { // RUNNING
                            // When aiState is not 0, control leaves the when block and reaches the
                            // "not done" log below.
                            if (viewModel.aiState.value == 0) {
                                val cid = viewModel.chatId
                                // The view model's id wins when it is non-empty; e.g.
                                // viewModel.chatId "" and record.chatId "abc" gives "abc". The
                                // fastGptChatId choice works the same way.
                                val targetChatId =
                                    if (cid?.isNotEmpty() == true) cid else record.chatId
                                val fid = viewModel.fastGptChatId
                                val targetFastGptId =
                                    if (fid?.isNotEmpty() == true) fid else record.fastGptChatId

                                if (!targetChatId.isNullOrEmpty() && !targetFastGptId.isNullOrEmpty()) {
                                    AppLogger.info(
                                        scope, "HomeViewModel",
                                        "Server still streaming (answerStatus=1). Reconnecting SSE..."
                                    )
                                    // 优先使用注册表中会话的回答内容，否则使用记录内容
                                    val session = ChatStreamRegistry.obtain(chatId.toString())
                                    // The registry is keyed by the numeric chatId as a string;
                                    // with no session and null content, an empty answer is passed.
                                    val answerForReconnect = session?.getAnswer() ?: (record.content ?: "")
                                    viewModel.scheduleReconnectIfNeeded(
                                        targetChatId,
                                        targetFastGptId,
                                        answerForReconnect,
                                        "onClosed"
                                    )
                                    return
                                } else {
                                    AppLogger.info(
                                        scope, "HomeViewModel",
                                        "Server still streaming but chatId/fastGptChatId missing. Cannot reconnect."
                                    )
                                    return
                                }
                            }
                        }

                        // Statuses 2, 3 and 4 all count as done; onDataReceived(null, false, true)
                        // tells the listener to finish with no new data.
                        2, 3, 4 -> {
                            AppLogger.info(
                                scope, "HomeViewModel",
                                "Server confirmed status is DONE. Finishing chat locally."
                            )
                            AppLogger.warn(scope, "SSE------ONCLOSE")
                            onFinish.onDataReceived(null, false, true)
                            return
                        }
                    }
                }
            }

            // Reached with no records, a null status, a status outside 1 to 4, or status 1 while
            // aiState is not 0.
            AppLogger.info(
                scope, "HomeViewModel",
                "Server status is NOT done or check failed. Leaving state as is (might reconnect via stalled check)."
            )
        } catch (e: Exception) {
            // The exception is logged, not rethrown, so the caller sees a normal return.
            AppLogger.info(
                scope, "HomeViewModel",
                "Failed to check chat status: " + e.message
            )
        }
    }
}
