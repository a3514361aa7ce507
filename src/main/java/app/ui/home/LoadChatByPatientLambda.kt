/*
 * Fetches one chat's message history, keeps only the records whose deepResearch code matches the
 * repository's current mode, and turns them into the list items the chat screen shows, writing
 * them to referencesState in one call. Patient state is updated in each outcome, and the current
 * patient is kept when its id equals chatId. If the final record in the reversed list is an answer
 * with answerStatus 1, the pending query fields are restored and reconnectChat resumes it. A
 * response or error that arrives after timeWindowCount has moved on changes nothing.
 */
package app.ui.home

import api.DataResponse
import app.data.model.PatientItem
import app.helpers.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import logging.AppLog

/**
 * Lambda that loads a conversation history based on patient/chat.
 */
class LoadChatByPatientLambda(private val flowCollector: ChatRepository, private val chatId: String, private val timeWindowCount: Long, private val patientName: String?) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The state holder is captured before the request, and every branch that is not stale
        // writes a Patient value to it.
        val currentState = flowCollector.patientState
        // The deep-research flag sends 2 or 0 in the request, which is the same code the success
        // branch filters records on.
        val result = flowCollector.apiClient.put(
            "https://api.example/app/chat/get",
            GetHistoryParams(null, 50, chatId, if (flowCollector.isDeepResearch) 2 else 0, 5),
            GetHistoryParams.serializer(),
            DataResponse.serializer(ListSerializer(HistoryRecord.serializer()))
        )
        result.onSuccess { response ->
            if (timeWindowCount == flowCollector.timeWindowCount) {
                val deepType = if (flowCollector.isDeepResearch) 2 else 0
                val filteredData = response.data.filter { it.deepResearch == deepType }
                val filteredResult = response.copy(data = filteredData)

                // When no records match, the repository is reloaded with all three flags false.
                // The patient then falls back to a new PatientItem built from chatId and
                // patientName, unless the current patient already has that id.
                if (filteredResult.data.isEmpty()) {
                    flowCollector.reload(appendForum = false, doctorChange = false, newTimeWindow = false)
                    val patient = (currentState.value as? Patient)?.info
                    currentState.setValue(Patient(info = if (patient != null && patient.patientId == chatId) patient else PatientItem(patientId = chatId, userName = patientName)))
                } else {
                    val array = mutableListOf<ListItem>()
                    // Records are processed in reverse of the response order, and each answer is
                    // paired with the question that precedes it in this order.
                    val source = filteredResult.data.reversed()

                    if (source.isNotEmpty()) {
                        // Takes timeWindow from the first record of the unfiltered response; if
                        // that is null, it uses the sendTime of the first reversed filtered
                        // record.
                        flowCollector.lastTimeWindow = response.data.firstOrNull()?.timeWindow ?: source.first().sendTime
                        // Takes the first non-empty patientName, so ["", null, "A"] gives "A"; if
                        // there is none, the constructor's patientName is used.
                        val name = source.firstNotNullOfOrNull { it.patientName?.ifEmpty { null } } ?: patientName

                        val patient = (currentState.value as? Patient)?.info
                        currentState.setValue(Patient(info = if (patient != null && patient.patientId == chatId) patient.copy(userName = name ?: patient.userName) else PatientItem(patientId = chatId, userName = name)))
                    }

                    // These hold the latest question's text, message type and files for the
                    // answers that follow it; until a question is seen they stay null, 1 and
                    // empty.
                    var lastContentInitial: String? = null
                    var lastMsgTypes = 1
                    var lastFiles = emptyList<Any>()

                    source.forEachIndexed { index, historyRecord ->
                        val sendTp = historyRecord.sendTp
                        val chatId = historyRecord.chatId
                        val fastgptChatId = historyRecord.fastGptChatId
                        val answerStatus = historyRecord.answerStatus
                        val msgType = historyRecord.msgTp
                        val files = historyRecord.files
                        val deepType = historyRecord.deepResearch
                        val contentInitial = historyRecord.content

                        // sendTp 1 marks a question, and any other value is handled as an answer.
                        when (sendTp) {
                            1 -> {
                                lastContentInitial = contentInitial ?: ""
                                lastMsgTypes = msgType
                                lastFiles = files ?: emptyList()
                                array.add(QuestionItem(content = lastContentInitial!!, files = lastFiles, msgTyps = msgType))
                            }
                            else -> {
                                val agent = historyRecord.agent
                                // An answer counts as agent search when agent is 1 or null, or
                                // when deepResearch is 2. For example, agent 3 in mode 0 gives
                                // false, which keeps the raw text, counts no citations and drops
                                // references.
                                val isAgentSearch = if (agent == 1 || deepType == 2) true else agent == null
                                val searchPairs = AppUtils.parseCitations(contentInitial ?: "")
                                val refs = emptyList<RefsItem>()

                                // References are parsed only for agent-search answers whose
                                // deepResearch is not 1 and whose reference string is non-empty.
                                // The processed items are renumbered from 1 and tagged with the
                                // record's chatId, so three items get indexes 1, 2 and 3.
                                val finalRefs = historyRecord.reference?.let {
                                    if (isAgentSearch == false || deepType == 1) null else it
                                }?.takeIf { it.isNotEmpty() }?.let { refsJson ->
                                    val refApi = flowCollector.parseReferences(json = refsJson)
                                    refApi.forEach { ChatRepository.fillReferenceMeta(it) }
                                    if (refApi.isEmpty()) emptyList<RefsItem>() else {
                                        flowCollector.processRefs(items = refApi, searchPairs = searchPairs).mapIndexed { idx, item -> item.copy(dataSource = historyRecord.chatId, index = idx + 1) }
                                    }
                                } ?: refs

                                val contentText = if (isAgentSearch == false) contentInitial else {
                                    AppUtils.replaceCitations(text = contentInitial ?: "", searchMap = chatId, refs = finalRefs)
                                }
                                val containMdCount = if (isAgentSearch == false) 0 else ChatRepository.countCitations(text = contentInitial ?: "")
                                val analysis = ChatRepository.analyzeReferences(items = finalRefs)
                                val isLast = historyRecord == source.last()
                                // answerStatus 4 maps to state 2 and any other status maps to 1;
                                // the in-progress branch below may override this.
                                val ansState = if (answerStatus == 4) 2 else 1
                                val hasDetail = analysis.hasDetail

                                val answered = AnswerItem(contentDetail = contentText, chatIds = chatId, state = ansState, countNumber = containMdCount, hasDetail = hasDetail, answered = 4, agent = agent)
                                if (deepType == 1) {
                                    flowCollector.applyStreamData(item = answered, isLast = isLast, source = source, index = index, historyItem = historyRecord)
                                }
                                array.add(answered)

                                // The branches are exclusive, so a final answer still in status 1
                                // gets no reference header or recommendations, even in mode 0 or
                                // 2.
                                when {
                                    // The preceding question's text, type and files are stored as
                                    // pending fields and the ids are set on the repository before
                                    // reconnectChat is called. The item is then marked state 0 and
                                    // answered 1, and aiState becomes 0.
                                    isLast && answerStatus == 1 -> {
                                        flowCollector.pendingQueryText = lastContentInitial ?: ""
                                        flowCollector.pendingAgentType = lastMsgTypes
                                        flowCollector.pendingMultimodal = lastFiles
                                        flowCollector.chatId = chatId
                                        flowCollector.fastGptChatId = fastgptChatId
                                        answered.state = 0
                                        answered.answered = 1
                                        flowCollector.aiState.value = 0
                                        flowCollector.reconnectChat(chatId = chatId, fastgChatId = fastgptChatId ?: "", searchMap = contentInitial ?: "")
                                        if (isAgentSearch == true && deepType != 1) {
                                            array.add(Footer(question = lastContentInitial ?: "", answerId = historyRecord.chatId, status = contentInitial, doing = false, userLike = lastMsgTypes, recommendDetails = lastFiles))
                                        }
                                    }
                                    // A finished answer gets a reference header with the analyzed
                                    // items when references remain, and a footer when it is agent
                                    // search. In mode 0 only, it also gets recommendations whose
                                    // question is set to the preceding question's text.
                                    deepType == 0 || deepType == 2 -> {
                                        if (finalRefs.isNotEmpty()) {
                                            array.add(RefsItemHeader())
                                            array.addAll(analysis.items)
                                        }
                                        if (isAgentSearch == true) {
                                            array.add(Footer(question = lastContentInitial ?: "", answerId = historyRecord.chatId, status = contentInitial, doing = true, contentItem = historyRecord.userLike, userLike = lastMsgTypes, recommendDetails = lastFiles))
                                        }
                                        if (deepType == 0) {
                                            historyRecord.recommendDetails?.let { rec ->
                                                array.add(RecommendHeaderItem())
                                                rec.forEach { it.question = lastContentInitial ?: "" }
                                                array.addAll(rec)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The full list replaces the displayed items in one call, after every record
                    // has been processed.
                    flowCollector.referencesState.setItems(array)
                    AppLog.info(scope, filteredResult.toString())
                }
            }
        }
        val error = result.exceptionOrNull()
        // Failures are also ignored when stale. Otherwise error type 15 is reported and the
        // patient falls back as in the empty case, without a reload.
        if (error != null && timeWindowCount == flowCollector.timeWindowCount) {
            AppLog.error(scope, "Error loading chat by patient: ${error.message}")
            flowCollector.reportError(errType = 15)
            val patient = (currentState.value as? Patient)?.info
            currentState.setValue(Patient(info = if (patient != null && patient.patientId == chatId) patient else PatientItem(patientId = chatId, userName = patientName)))
        }
    }
}
