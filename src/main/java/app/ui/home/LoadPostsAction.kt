/*
 * Loads up to 50 chat history records through a PUT that carries the ViewModel's lastTimeWindow,
 * and turns them into list items in a single pass. A record with sendTp 1 becomes a QuestionItem
 * and is remembered as the current question. Any other record becomes an AnswerItem, which may be
 * followed by a reference header and reference groups, a Footer, and recommendations, depending on
 * its agent and deepResearch values. If the final record is still in progress, the pass restores
 * the pending request state and reconnects the stream. The items are published once, and a failure
 * is only logged.
 */
package app.ui.home

import api.DataResponse
import app.helpers.AppUtils
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

class LoadPostsAction(private val viewModel: HomeViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = viewModel.apiClient.put(
            "https://api.example/medseekcn/chat/get",
            GetHistoryParams(timeWindow = viewModel.lastTimeWindow, size = 50),
            GetHistoryParams.serializer(),
            DataResponse.serializer(ListSerializer(HistoryRecord.serializer())),
        )

        result.onSuccess { response ->
            val history = response.data.reversed()
            val items = arrayListOf<ListItem>()
            // These carry the latest question forward to the answers that follow it. If the
            // history starts with an answer, they default to a null question (read as ""), type 1
            // and no files.
            var question: String? = null
            var pendingType = 1
            var pendingFiles: List<api.FileItem> = emptyList()

            for ((index, r) in history.withIndex()) {
                if (r.sendTp == 1) {
                    question = r.content ?: ""
                    pendingFiles = r.files ?: emptyList()
                    pendingType = r.msgTp
                    items += QuestionItem(question, r.files ?: emptyList(), r.msgTp)
                    continue
                }

                // This is true when agent is null or 1, or when deepResearch is 2. For example,
                // agent 3 with deepResearch 0 gives false: the content stays raw, the citation
                // count is 0, there are no references and no Footer.
                val isDiscriminator = (r.agent ?: 1) == 1 || r.deepResearch == 2
                val references = if (!isDiscriminator || r.deepResearch == 1) null else r.reference
                val existingIndices = AppUtils.extractCitationIndices(r.content ?: "")
                // Parsed references are filled in, matched against the indices already cited in
                // the content, and then renumbered from 1 and tagged with this chatId. An empty
                // parse result gives an empty list.
                val updatedRefs = if (references != null && references.length > 0) {
                    viewModel.parseReferences(references)
                        .onEach(HomeViewModel::fillReferenceMeta)
                        .takeIf { it.isNotEmpty() }
                        ?.let { viewModel.processRefs(it, existingIndices) }
                        ?.mapIndexed { i, item -> item.copy(answerId = r.chatId, newIndex = i + 1) }
                        ?: emptyList()
                } else {
                    emptyList()
                }

                val processedContent = if (isDiscriminator) {
                    AppUtils.replaceCitations(r.content ?: "", r.chatId, updatedRefs)
                } else {
                    r.content
                }
                val citationCount = if (isDiscriminator) viewModel.countCitations(r.content ?: "") else 0
                val grouped = viewModel.groupReferences(updatedRefs)
                val isLast = r == history.last()
                // answerStatus 4 maps to state 2 and every other value maps to 1.
                val state = if (r.answerStatus == 4) 2 else 1
                val answer = AnswerItem(
                    content = processedContent,
                    answerId = r.chatId,
                    state = state,
                    citationCount = citationCount,
                    referenceCount = grouped.refsItemCount,
                    statusPhase = 4,
                    agent = r.agent,
                )

                // Deep-research answers (deepResearch 1) also receive the whole history and their
                // position in it.
                if (r.deepResearch == 1) {
                    viewModel.applyStreamData(answer, isLast, history, index, r)
                }
                items += answer

                // The final answer is still streaming (answerStatus 1). The pass restores the
                // pending question, type, files and ids, marks the answer as state 0, phase 1, and
                // reconnects with the partial content. The Footer gets false and no userLike, and
                // continue skips the references and recommendations.
                if (isLast && r.answerStatus == 1) {
                    viewModel.pendingQuestion = question.orEmpty()
                    viewModel.pendingAgentType = pendingType
                    viewModel.pendingFiles = pendingFiles
                    viewModel.chatId = r.chatId
                    viewModel.fastGptChatId = r.fastGptChatId
                    answer.state = 0
                    answer.statusPhase = 1
                    viewModel.aiState.invoke1(0)
                    val tag = r.fastGptChatId ?: ""
                    viewModel.reconnectChat(r.chatId, tag, r.content ?: "")
                    if (isDiscriminator && r.deepResearch != 1) {
                        items += Footer(question.orEmpty(), r.chatId, r.content, false, footerMsgTp = pendingType, files = pendingFiles)
                    }
                    continue
                }

                // Answers with deepResearch 1 get no references, Footer or recommendations here.
                if (r.deepResearch == 0 || r.deepResearch == 2) {
                    if (updatedRefs.isNotEmpty()) {
                        items += RefsItemHeader()
                        items += grouped.items
                    }
                    if (isDiscriminator) {
                        items += Footer(question.orEmpty(), r.chatId, r.content, true, r.userLike, pendingType, pendingFiles)
                    }
                    // Only plain answers (deepResearch 0) show recommendations, and each one is
                    // stamped with the current question.
                    if (r.deepResearch == 0 && r.recommendDetails != null) {
                        items += RecommendHeaderItem()
                        val recs = r.recommendDetails
                        recs.forEach { it.question = question.orEmpty() }
                        items += recs
                    }
                }
            }

            // Every item is handed over in one call after the loop. On failure nothing is posted.
            viewModel.referencesState.g(items)
            AppLogger.debug(scope, response.toString())
        }.onFailure { error ->
            AppLogger.error(scope, "Error creating post: ${error.message}")
        }
    }
}
