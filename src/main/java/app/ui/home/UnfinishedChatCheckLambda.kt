/*
 * Checks whether the chat's latest reply is still marked as being produced on the server and, if
 * so, resumes it. The check runs only for a logged-in user with a non-zero lastTimeWindow and
 * fetches one message for that window. When the message has answerStatus 1, sendTp not 1, and both
 * ids, the code first rewrites the last AnswerItem in referencesState with showCursor 0 and
 * answerStatus 1, then calls aiState.i(0), then reconnectChat. Request failures and exceptions are
 * only logged and never rethrown.
 */
package app.ui.home

import api.DataResponse
import app.helpers.AppUtils
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * Checks the server for the latest message of the current chat and, if its answer is still
 * being streamed (answerStatus == 1), marks the last answer item as unfinished and
 * reconnects via reconnectChat().
 */
class UnfinishedChatCheckLambda(
    private val viewModel: HomeViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            // Both guards return before any network call.
            if (!AppUtils.isLoggedIn()) {
                // do nothing
                return
            }

            val timeWindow = viewModel.lastTimeWindow
            if (timeWindow == 0L) {
                // do nothing
                return
            }

            // Request only the latest message of the current time window.
            val unfinishedChatParm = GetHistoryParams(timeWindow = timeWindow, size = 1)

            // The result exposes isSuccess, getOrNull and exceptionOrNull, which are checked
            // separately below.
            val historyRes = viewModel.apiClient.put<DataResponse<List<ChatMessage>>, GetHistoryParams>(
                "https://api.service.example/chat/get",
                unfinishedChatParm,
                GetHistoryParams.serializer(),
                DataResponse.serializer(
                    v3.a_2.a(ChatMessage.serializer())
                )
            )

            if (historyRes.isSuccess) {
                // A null data field or an empty list gives a null msg, which fails the next check,
                // so nothing happens.
                val msg = historyRes.getOrNull()?.data?.firstOrNull()
                // The null-safe comparison is false for a null msg, which lets msg be used without
                // ?. afterwards.
                if (msg?.answerStatus == 1 && msg.sendTp != 1) {
                    val chatId = msg.chatId
                    val fctId = msg.fastGptChatId
                    // reconnectChat needs both ids, so when either is missing the code only logs.
                    if (!chatId.isNullOrEmpty() && !fctId.isNullOrEmpty()) {
                        AppLogger.logInfo(scope, "HomeViewModel", "checkUnfinishedOnResume: server still streaming (answerStatus=1), reconnecting...")

                        // Mark the last answer item as unfinished before reconnecting
                        val itemsNow = viewModel.referencesState.value
                        // If referencesState is null, control falls through to the reconnect after
                        // this block, with no list change.
                        if (itemsNow != null) {
                            val unfinished = itemsNow.lastOrNull { it is AnswerItem }
                            // With no AnswerItem in the list, the code reconnects without touching
                            // the list.
                            if (unfinished == null) {
                                viewModel.aiState.i(0)
                                viewModel.reconnectChat(chatId, fctId, msg.content ?: "")
                                return
                            } else {
                                // The state is read again here; if it is now null, the method
                                // returns without reconnecting.
                                val list = viewModel.referencesState.value
                                if (list != null) {
                                    // The edit is made on a copy, and a new list is assigned to
                                    // the state rather than the held list being mutated.
                                    val updated = list.toMutableList()
                                    val idx = updated.indexOf(unfinished)
                                    // If the item is not found, the list is left as is, but the
                                    // reconnect below still runs.
                                    if (idx >= 0) {
                                        val old = updated[idx]
                                        if (old is AnswerItem) {
                                            // Arguments are positional apart from the two named
                                            // ones, so their order must match the AnswerItem
                                            // constructor.
                                            updated[idx] = AnswerItem(
                                                old.content,
                                                old.answerId,
                                                showCursor = 0,
                                                old.citationCount,
                                                old.referenceCount,
                                                answerStatus = 1,
                                                old.agent,
                                                old.deepResearch,
                                                old.deepResearchStage,
                                                old.deepResearchStatus,
                                            )
                                            viewModel.referencesState.value = updated
                                        }
                                    }
                                    viewModel.aiState.i(0)
                                    viewModel.reconnectChat(chatId, fctId, msg.content ?: "")
                                }
                                return
                            }
                        }

                        viewModel.aiState.i(0)
                        viewModel.reconnectChat(chatId, fctId, msg.content ?: "")
                    } else {
                        AppLogger.logInfo(scope, "HomeViewModel", "checkUnfinishedOnResume: ids missing, skip.")
                    }
                }
            }

            // On success this is null, so only a failed request is logged here.
            historyRes.exceptionOrNull()?.let {
                AppLogger.logInfo(scope, "HomeViewModel", "checkUnfinishedOnResume: status check failed: ${it.message}")
            }
        } catch (e: Exception) {
            AppLogger.logError(scope, "HomeViewModel", "checkUnfinishedOnResume error: ${e.message}")
        }
    }
}
