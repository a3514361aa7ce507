/*
 * Loads a patient's chat history from the chat service and rebuilds the home message list from it.
 * The records are reversed so they run oldest to newest. Each question record then sets the
 * question text, files and msgTp that the answers after it use for their footers and suggestions.
 * Citation and reference processing applies only to answers whose agent is null or 1. If the
 * newest record is still being answered, the pending fields are restored and reconnectChat resumes
 * it. An empty history or a failed request resets the chat and still leaves the patient shown in
 * uiState.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import app.helpers.AppUtils
import app.ui.home.AnswerItem
import app.ui.home.FileItem
import app.ui.home.Footer
import app.ui.home.GetHistoryParams
import app.ui.home.GetHistoryParams as ChatGetRequest
import app.ui.home.HistoryRecord as ChatMessage
import app.ui.home.ListItem as ChatItem
import app.ui.home.Patient
import app.ui.home.QuestionItem
import app.ui.home.RecommendHeaderItem as SectionHeaderItem
import app.ui.home.RefsItem as RefItem
import app.ui.home.RefsItemHeader as DividerItem
import app.util.ReferenceTypes
import ai.dorravex.app.utils.AppLogger
import app.data.model.PatientItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

internal suspend fun HomeViewModel.loadChatByPatient(scope: CoroutineScope, patientId: String, patientName: String?) {
    val response = apiClient.post(
        "https://api.chatservice.example/medseekcn/chat/get",
        body = GetHistoryParams(null, 50, patientId = patientId, deepResearch = 5),
        bodySerializer = ChatGetRequest.serializer(),
        responseType = DataResponse.serializer(ListSerializer(ChatMessage.serializer()))
    )
    // The empty-history case and the filled-history case are handled here, and request failures
    // are handled in onFailure at the end.
    response.onSuccess { res ->
        if (res.data.isEmpty()) {
            // Empty history resets with both flags false, while the failure path passes true for
            // both.
            resetChat(resetSession = false, clearHistory = false)
            // Keeps the existing PatientItem when uiState already shows this patient id. Otherwise
            // it builds a new one from the arguments.
            val currentPatient = if (
                (uiState.value as? Patient)?.info?.patientId == patientId
            ) {
                (uiState.value as? Patient)?.info!!
            } else {
                PatientItem(patientId, patientName)
            }
            uiState.value = Patient(currentPatient)
        } else {
            val items = ArrayList<ChatItem>()
            // After reversing, messages.last() is the newest record, which the pending check below
            // relies on.
            val messages = res.data.reversed()
            if (messages.isNotEmpty()) {
                // Takes chatId from the oldest record. A pending newest answer overwrites it
                // further down.
                chatId = messages.first().chatId
                // Returns the first non-empty patientName in history order. An empty string counts
                // as missing.
                val foundPatientName = messages.firstNotNullOfOrNull { it.patientName?.ifEmpty { null } }
                val currentPatient = if (
                    (uiState.value as? Patient)?.info?.patientId == patientId
                ) {
                    (uiState.value as? Patient)?.info!!.let {
                        // Name precedence is history, then the patientName argument, then the
                        // stored name. For example, a null history name with argument "A" gives
                        // "A".
                        it.copy(userName = foundPatientName ?: patientName ?: it.userName)
                    }
                } else {
                    PatientItem(patientId, foundPatientName ?: patientName)
                }
                uiState.value = Patient(currentPatient)
            }
            // These values carry the latest question's context to the answers that follow it.
            // lastSequence starts at 1 for answers that come before any question.
            var lastSuggestionParent: String? = null
            var lastSuggestions: List<FileItem> = emptyList()
            var lastSequence = 1
            for (msg in messages) {
                val role = msg.sendTp
                val sessionId = msg.fastGptChatId
                val sequence = msg.msgTp
                val messageId = msg.chatId
                val content = msg.content
                
                // Records with sendTp 1 become question rows, and every other value is treated as
                // an answer.
                if (role == 1) {
                    lastSuggestionParent = content ?: ""
                    lastSuggestions = msg.files
                        ?: emptyList<FileItem>()
                    items.add(
                        QuestionItem(
                            content = content ?: "",
                            files = lastSuggestions,
                            mediaType = sequence
                        )
                    )
                    // The question's msgTp becomes the sequence passed to the following footers
                    // and to the pending state.
                    lastSequence = sequence
                } else {
                    val source = msg.agent
                    // A null agent counts as an AI answer, the same as agent 1.
                    val isAiChat = source == null || source == 1
                    val splitRes = AppUtils.extractCitationIndices(content ?: "")
                    var finalRefs: List<RefItem> = emptyList()

                    if (isAiChat) {
                        val refsRaw = msg.reference
                        if (!refsRaw.isNullOrEmpty()) {
                            val refs = apiClient.jsonCodec.decodeFromString(
                                ListSerializer(RefItem.serializer()), refsRaw
                            )
                            if (refs.isNotEmpty()) {
                                val merged = processRefsItems(refs, splitRes)
                                // Drops references whose type ReferenceTypes.of does not
                                // recognise, then numbers the rest from 1 before sorting. For
                                // example, with refs [a, x, b] where x is unknown, a gets newIndex
                                // 1 and b gets 2, whatever refSorter does next.
                                finalRefs = merged.filter { ReferenceTypes.of(it.type) != null }
                                    .mapIndexed { index, it ->
                                        it.copy(answerId = messageId, newIndex = index + 1)
                                    }
                                    .sortedWith(refSorter)
                            }
                        }
                    }

                    // Only AI answers have their citation markers rewritten against finalRefs.
                    // Other answers keep their raw content, which may be null.
                    val replaced = if (isAiChat) {
                        AppUtils.replaceCitations(content ?: "", messageId, finalRefs)
                    } else {
                        content
                    }
                    
                    // Footnotes are counted on the original content, before the citation rewrite.
                    val footnotes = if (isAiChat) {
                        HomeViewModel.countCitations(content ?: "")
                    } else {
                        0
                    }
                    
                    // Grouping runs even when finalRefs is empty, so refsItemCount is always set.
                    val refsResult = HomeViewModel.groupReferences(finalRefs)
                    // Every history answer row starts with status 1 and delivered 4. The pending
                    // branch then changes its state and statusPhase.
                    val chatItem = ChatMessageItem(
                        text = replaced,
                        chatId = messageId,
                        status = 1,
                        footnotes = footnotes,
                        refsCount = refsResult.refsItemCount,
                        delivered = 4,
                        source = source
                    )
                    items.add(chatItem)

                    // The newest answer is still in progress: restore the pending state
                    if (msg == messages.last() && msg.answerStatus == 1) {
                        // Restores the question context that was in effect for this answer, so the
                        // reconnected stream has its question, agent type and files.
                        pendingQuestion = lastSuggestionParent ?: ""
                        pendingAgentType = lastSequence
                        pendingFiles = lastSuggestions
                        chatId = messageId
                        this.fastGptChatId = sessionId
                        
                        // The row and aiState are switched to the in-progress values before
                        // reconnectChat is called.
                        chatItem.state = 0
                        chatItem.statusPhase = 1
                        aiState.value = 0
                        
                        // Passes the partial content received so far, and an empty string when
                        // there is no session id.
                        reconnectChat(messageId, sessionId ?: "", content ?: "")
                        
                        if (isAiChat) {
                            // A pending answer gets an unfinished footer only, with no divider,
                            // references or suggestions. text carries the answer id and chatId
                            // carries the content, following Footer's parameter order.
                            items.add(
                                ChatDialogState(
                                    parentText = lastSuggestionParent ?: "",
                                    text = messageId,
                                    chatId = content,
                                    chatStatus = false,
                                    sequence = lastSequence,
                                    suggestions = lastSuggestions
                                )
                            )
                        }
                    } else {
                        // Completed answers show a divider followed by the grouped reference rows,
                        // but only when at least one reference survived filtering.
                        if (finalRefs.isNotEmpty()) {
                            items.add(DividerItem())
                            items.addAll(refsResult.items)
                        }
                        // The finished footer takes the record's userLike value as showActions.
                        if (isAiChat) {
                            items.add(
                                ChatDialogState(
                                    parentText = lastSuggestionParent ?: "",
                                    text = messageId,
                                    chatId = content,
                                    chatStatus = true,
                                    showActions = msg.userLike,
                                    sequence = lastSequence,
                                    suggestions = lastSuggestions
                                )
                            )
                        }
                        // The suggestion items are changed in place to carry the latest question
                        // text, then appended under a header row.
                        val suggestions = msg.recommendDetails
                        if (suggestions != null) {
                            items.add(SectionHeaderItem())
                            suggestions.forEach { item ->
                                item.question = lastSuggestionParent ?: ""
                            }
                            items.addAll(suggestions)
                        }
                    }
                }
            }
            // The qualified this is needed because the local val messages hides the view model's
            // property. The list is published once, after all records are built.
            this@loadChatByPatient.messages.value = items
            AppLogger.info(scope, res.toString())
        }
    }.onFailure { error ->
        AppLogger.report("Error loading chat by patient: ", error.message, scope)
        // After a failure both the session and the history are reset, and the patient is still
        // kept or created below.
        resetChat(resetSession = true, clearHistory = true)
        val currentPatient = if (
            (uiState.value as? Patient)?.info?.patientId == patientId
        ) {
            (uiState.value as? Patient)?.info!!
        } else {
            PatientItem(patientId, patientName)
        }
        uiState.value = Patient(currentPatient)
    }
}

/** The answer row (AnswerItem) under the argument names this list builder passes. */
private fun ChatMessageItem(text: String?, chatId: String?, status: Int, footnotes: Int, refsCount: Int, delivered: Int, source: Int?) =
    AnswerItem(text, chatId, status, footnotes, refsCount, delivered, source)

/** The answer's footer row (Footer: question, answer id, content, done, like, msgTp, files) under the argument names passed here. */
private fun ChatDialogState(parentText: String, text: String?, chatId: String?, chatStatus: Boolean, showActions: Int? = 0, sequence: Int, suggestions: List<FileItem>) =
    Footer(parentText, text, chatId, chatStatus, showActions, sequence, suggestions)
