package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import ai.dorravex.app.utils.AppConfig
import ai.dorravex.app.utils.AppLogger
import model.Patient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

/**
 * Rebuilds the chat list from the latest 50 stored messages of this patient; an empty or failed
 * response only refreshes the patient header.
 */
internal suspend fun HomeViewModel.loadChatByPatient(scope: CoroutineScope, patientId: String, patientName: String?) {
    val response = apiClient.post(
        "https://api.chatservice.example/medseekcn/chat/get",
        body = ChatGetRequest(null, 50, patientId, 5),
        bodySerializer = ChatGetRequest.serializer(),
        responseType = DataResponse.serializer(ListSerializer(ChatMessage.serializer()))
    )
    response.onSuccess { res ->
        if (res.data.isEmpty()) {
            setLoadingState(isFinished = false, success = false)
            // Reuses the shown patient when the ids match, so its other fields survive; otherwise
            // builds one from the id and given name.
            val currentPatient = if (
                (uiState.value as? PatientInfoState)?.patient?.id == patientId
            ) {
                (uiState.value as? PatientInfoState)?.patient!!
            } else {
                Patient(patientId, patientName)
            }
            uiState.h(PatientInfoState(currentPatient))
        } else {
            val items = ArrayList<ChatItem>()
            // The response order is reversed before building; after that, first() supplies chatId
            // and last() is the message checked for an unfinished answer.
            val messages = res.data.reversed()
            if (messages.isNotEmpty()) {
                chatId = messages.first().chatId
                // Name priority: first name found in the messages, then the caller's name, then
                // the name already shown.
                val foundPatientName = messages.firstNotNullOfOrNull { it.patientName }
                val currentPatient = if (
                    (uiState.value as? PatientInfoState)?.patient?.id == patientId
                ) {
                    (uiState.value as? PatientInfoState)?.patient!!.let {
                        it.copy(name = foundPatientName ?: patientName ?: it.name)
                    }
                } else {
                    Patient(patientId, foundPatientName ?: patientName)
                }
                uiState.h(PatientInfoState(currentPatient))
            }
            // Each user message's text, refs and sequence carry over to the replies after it;
            // lastSequence stays 1 if no user message comes first.
            var lastSuggestionParent: String? = null
            var lastSuggestions: List<RefItem> = emptyList()
            var lastSequence = 1
            for (msg in messages) {
                val role = msg.role
                val sessionId = msg.sessionId
                val sequence = msg.sequence
                val messageId = msg.messageId
                val content = msg.content
                
                if (role == 1) {
                    lastSuggestionParent = content ?: ""
                    lastSuggestions = msg.refs
                        ?: emptyList<RefItem>()
                    items.add(
                        UserMessageItem(
                            text = content ?: "",
                            suggest = lastSuggestions,
                            sequence = sequence
                        )
                    )
                    lastSequence = sequence
                } else {
                    val source = msg.source
                    // A null source counts as an AI reply; only AI replies get refs, ref
                    // replacement, token estimates and dialog state.
                    val isAiChat = source == null || source == 1
                    val splitRes = AppConfig.splitSegments(content ?: "")
                    var finalRefs: List<RefItem> = emptyList()

                    if (isAiChat) {
                        val refsRaw = msg.refsRaw
                        if (!refsRaw.isNullOrEmpty()) {
                            // A malformed refsRaw throws here; nothing in this function catches
                            // it.
                            val refs = apiClient.jsonCodec.decodeFromString(
                                ListSerializer(RefItem.serializer()), refsRaw
                            )
                            if (refs.isNotEmpty()) {
                                val merged = mergeRefs(refs, splitRes)
                                // Numbering happens after filtering but before sorting, so index
                                // follows merged order: merged [a, b, c] with b not allowed gives
                                // a=1, c=2, then sorts.
                                finalRefs = merged.filter { it.refId in allowedRefIds }
                                    .mapIndexed { index, it ->
                                        it.copy(chatId = messageId, index = index + 1)
                                    }
                                    .sortedWith(refComparator)
                            }
                        }
                    }

                    val replaced = if (isAiChat) {
                        AppConfig.replaceRefs(content ?: "", messageId, finalRefs)
                    } else {
                        content
                    }
                    
                    val footnotes = if (isAiChat) {
                        estimateTokens(texts = content ?: "")
                    } else {
                        0
                    }
                    
                    val refsResult = buildRefsResult(finalRefs)
                    val chatItem = ChatMessageItem(
                        text = replaced,
                        chatId = messageId,
                        status = 1,
                        footnotes = footnotes,
                        refsCount = refsResult.refs,
                        delivered = 4,
                        source = source
                    )
                    items.add(chatItem)

                    // The newest answer is still in progress: restore the pending state
                    if (msg == messages.last() && msg.answerStatus == 1) {
                        pendingSuggestion = lastSuggestionParent ?: ""
                        pendingIndex = lastSequence
                        pendingSuggestions = lastSuggestions
                        lastMessageId = messageId
                        this.lastSessionId = sessionId
                        
                        // The pending reply shows status 0 and delivered 1 instead of 1 and 4, and
                        // gets no ref or suggestion items.
                        chatItem.status = 0
                        chatItem.delivered = 1
                        scrollPosition.h(0)
                        
                        markLastMessage(messageId, sessionId ?: "", content ?: "")
                        
                        if (isAiChat) {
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
                        // Finished replies get a divider and ref items only when refs survive
                        // filtering.
                        if (finalRefs.isNotEmpty()) {
                            items.add(DividerItem())
                            items.addAll(refsResult.items)
                        }
                        if (isAiChat) {
                            items.add(
                                ChatDialogState(
                                    parentText = lastSuggestionParent ?: "",
                                    text = messageId,
                                    chatId = content,
                                    chatStatus = true,
                                    showActions = msg.showActions,
                                    sequence = lastSequence,
                                    suggestions = lastSuggestions
                                )
                            )
                        }
                        val suggestions = msg.suggestions
                        if (suggestions != null) {
                            items.add(SectionHeaderItem())
                            // Suggestions are tagged with the preceding user text before they are
                            // added.
                            suggestions.forEach { item ->
                                item.parentText = lastSuggestionParent ?: ""
                            }
                            items.addAll(suggestions)
                        }
                    }
                }
            }
            // The whole list is submitted once, after every message is processed.
            chatAdapter.submitList(items)
            AppLogger.info(scope, res.toString())
        }
    }.onFailure { error ->
        AppLogger.report("Error loading chat by patient: ", error.message, scope)
        setLoadingState(isFinished = true, success = true)
        val currentPatient = if (
            (uiState.value as? PatientInfoState)?.patient?.id == patientId
        ) {
            (uiState.value as? PatientInfoState)?.patient!!
        } else {
            Patient(patientId, patientName)
        }
        uiState.h(PatientInfoState(currentPatient))
    }
}
