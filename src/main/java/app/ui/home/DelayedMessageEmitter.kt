package app.ui.home

/**
 * After a short delay, emits a placeholder answer item to either chatState or progressState,
 * then, after another delay, a Footer to chatState, as long as requestId is still current.
 */
class DelayedMessageEmitter(
    private val requestId: Long,
    private val owner: HomeViewModel,
    private val isFirst: Boolean,
    private val variant: Int,
    private val useSecondary: Boolean
) {
    /**
     * After each 300 ms wait, stops unless requestId still equals owner.timeWindowCount. A stale
     * request can therefore emit the item without its Footer.
     */
    suspend fun emit() {
        kotlinx.coroutines.delay(300)
        if (requestId != owner.timeWindowCount) return

        val item = AnswerItem("", "", 0, 0, 0, 1)

        if (isFirst) {
            item.deepResearch = 1
            // Variant 0 gives stage 1 with citations; any other variant gives stage 99 with
            // references.
            if (variant != 0) {
                item.deepResearchStage = 99
                item.showReferences = true
            } else {
                item.deepResearchStage = 1
                item.hasCitation = true
            }
        }

        if (!useSecondary) {
            owner.chatState.value = item
        } else {
            owner.progressState.value = item
        }
        kotlinx.coroutines.delay(300)

        if (requestId != owner.timeWindowCount) return

        if (!useSecondary) {
            owner.chatState.value = (Footer(question = owner.pendingQuestion, msgTp = owner.pendingAgentType, files = owner.pendingFiles))
        }
    }
}
