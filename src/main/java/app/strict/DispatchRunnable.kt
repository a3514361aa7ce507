/*
 * Runs one of several deferred UI actions picked by an integer type code: reporting a stream error
 * to the home listeners of the current request, restyling a dialog's positive button for two
 * dialog fragments, or applying a chosen language. The type decides how target and payload are
 * cast, so each caller must pair the code with matching object types or run throws
 * ClassCastException.
 */
package app.strict

import android.view.View
import android.view.ViewGroup
import app.auth.LocaleUtils
import app.net.sse.ChatStream
import app.net.sse.ChatStreamRegistry
import app.ui.home.AnswerItem
import app.ui.home.FeedbackDialogFragment
import app.ui.home.Footer
import app.ui.home.HomeStreamListener
import app.ui.home.HomeViewModel
import app.ui.home.SearchResultsDialogFragment
import ai.dorravex.app.utils.AppLogger
import org.greenrobot.eventbus.EventBus
import settings.LanguageCode
import settings.LanguagesAdapter

/**
 * [Runnable] shared by several call sites; [type] selects what [run] does with
 * [target] and [payload].
 */
class DispatchRunnable(
    val type: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {

    /**
     * Builds type 4 with the message as target and the stream as payload, the reverse of this
     * constructor's parameter order.
     */
    constructor(stream: ChatStream, message: String) : this(4, message, stream)

    override fun run() {
        when (type) {
            4 -> { // stream error: updates the listeners of the current request
                val chatStream = payload as ChatStream
                val msg = target as String
                AppLogger.v(chatStream, "eventSource", "postError executing. listeners size: " + chatStream.listeners.size + ", msg: " + msg)
                val listeners = chatStream.listeners
                val size = listeners.size
                var i = 0
                // The size is read once before the loop, so listeners added while it runs are not
                // visited.
                while (i < size) {
                    val l = listeners[i] as HomeStreamListener
                    // The index moves before the check so that skipping a listener whose requestId
                    // is not the view model's lastTimeWindow cannot stall the loop.
                    i++
                    if (l.requestId != l.viewModel.lastTimeWindow) continue
                    AppLogger.v(l, "HomeViewModel", "SSE onError: $msg")
                    val viewModel = l.viewModel
                    // The state is set and the stream cancelled before the partial answer is read
                    // from the registry under lastTimeWindow as a string key.
                    viewModel.aiState?.value = 1
                    viewModel.cancelStream()
                    val write = ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())
                    val fullText = write?.getAnswer() ?: ""
                    val cites = HomeViewModel.countCitations(fullText)
                    // With no registry entry, the AnswerItem still goes out with status 2, an
                    // empty message id and a null stage id.
                    viewModel.progressState.setValue(AnswerItem(fullText, if (write != null) write.messageId else "", 2, cites, 0, 0, write?.stageId))
                    // A missing entry counts as phase 0, so a footer is still posted when
                    // pendingState is set, with an empty id and answer.
                    val footerState = viewModel.pendingState?.takeIf { (write?.phase ?: 0) == 0 }
                    if (footerState != null) {
                        val msgId = if (write != null) write.messageId else ""
                        footerState.postValue(Footer(viewModel.pendingQuestion, msgId, write?.getAnswer() ?: "", true, msgTp = viewModel.pendingAgentType, files = viewModel.pendingFiles))
                    }
                }
            }
            5 -> { // replaces the background of the sibling button1 view
                val view = target as View
                val fragment = payload as FeedbackDialogFragment
                // If the parent is not a ViewGroup or holds no button1, nothing changes.
                val posButton = (view.parent as? ViewGroup)?.findViewById<View>(android.R.id.button1)
                if (posButton != null) {
                    val background = fragment.requireContext().getDrawable(2131230961)
                    // Background and foreground are cleared first, and padding is then reset to
                    // zero.
                    posButton.background = null
                    posButton.foreground = null
                        posButton.background = background
                        posButton.setPadding(0, 0, 0, 0)
                }
            }
            6 -> { // replaces the background of the sibling button1 view
                val view = target as View
                val fragment = payload as SearchResultsDialogFragment
                val posButton = (view.parent as? ViewGroup)?.findViewById<View>(android.R.id.button1)
                if (posButton != null) {
                    // Same steps as type 5 but with another drawable; requireContext throws if the
                    // fragment is no longer attached.
                    val background = fragment.requireContext().getDrawable(2131231010)
                    posButton.background = null
                    posButton.foreground = null
                        posButton.background = background
                        posButton.setPadding(0, 0, 0, 0)
                }
            }
            else -> { // applies the selected language
                val code = target as String
                val adapter = payload as LanguagesAdapter
                // Every type other than 4, 5 and 6 lands here: the language is applied first, then
                // the list redraws and a LanguageCode event goes to subscribers on the default
                // EventBus.
                LocaleUtils.applyLanguage(code)
                adapter.notifyDataSetChanged()
                EventBus.getDefault().post(LanguageCode(code))
            }
        }
    }
}
