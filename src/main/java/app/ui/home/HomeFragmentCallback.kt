/*
 * Dispatches HomeFragment events to one handler picked by the constructor's position, and each
 * branch casts the untyped argument to the type it expects. Most branches edit the chat adapter's
 * backing list in place, call the matching adapter notification, and often end with
 * scrollToBottomIfNeeded. The other branches update the media list, the patient card, the input
 * bar and hint, or start view-model coroutines that like, share, report or load chats. Since
 * position is fixed for each instance, every kind of event needs its own instance, and an argument
 * of the wrong type throws at the cast.
 */
package app.ui.home

import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.data.model.PatientItem
import app.dialog.AppNoticeManager
import app.dialog.AppShowHideConfigManager
import app.helpers.AppUtils
import app.helpers.UiHelpers
import ai.dorravex.app.utils.AppLogger
import app.markdown.markwon
import app.ui.feedback.FeedbackViewModel
import app.ui.list.ClickDispatcher
import app.utils.concatToIntString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Callbacks of HomeFragment; `position` selects which one this instance handles.
class HomeFragmentCallback(
    val fragment: HomeFragment,
    val position: Int
) : Function1<Any?, Unit> {
    /**
     * The type of p1 depends on position. Branches written as `as X? ?: return` ignore null, while
     * branches with a non-null cast throw on null.
     */
    override fun invoke(p1: Any?) {
        when (position) {
            0 -> {
                // Null items are ignored. An answer has its markdown turned into spanned text
                // before it is added, so the list holds text that is ready to display.
                val i = p1 as ListItem? ?: return
                if (i is AnswerItem) {
                    i.content?.let { raw ->
                        val processed = AppUtils.renderMarkdown(raw)
                        // When markwon is null, the processed text is wrapped as plain, unstyled
                        // spans instead.
                        i.contentSpanned = markwon?.toMarkdown(processed) ?: SpannableStringBuilder(processed)
                    }
                }
                val adapter = fragment.chatAdapter
                if (adapter != null) {
                    val items = adapter.items
                    var replaced = false
                    if (items.isNotEmpty()) {
                        // A welcome item is replaced by the whole list being reset to the new item.
                        for (item in items) {
                            // A welcome item anywhere in the list triggers the reset. The pending
                            // item is dropped too, so the new item ends up as the only row.
                            if (item is HomeWelcomeItem || item is DeepResearchWelcomeItem) {
                                adapter.pendingItem = null
                                items.clear()
                                items.add(i)
                                adapter.notifyDataSetChanged()
                                replaced = true
                                break
                            }
                        }
                    }
                    // The index is taken before add, so it equals the new row's position. For
                    // example, a size of 4 means the item is inserted at 4.
                    if (!replaced) {
                        val index = items.size
                        items.add(i)
                        adapter.notifyItemInserted(index)
                    }
                }
                fragment.scrollToBottomIfNeeded()
            }
            1 -> {
                val mediaItems = fragment.mediaItems
                // This local value shadows the constructor's position. Out-of-range indices are
                // ignored, and nothing happens while the fragment has no context.
                val position = p1 as Int
                if (position in mediaItems.indices) {
                    val item = mediaItems[position]
                    fragment.context?.let { ctx ->
                        fragment.getHomeViewModel().handleItemAction(position, item, ctx)
                    }
                }
            }
            2 -> {
                val items = p1 as List<ListItem>
                // The batch is processed on Dispatchers.Default, away from the main thread, inside
                // the fragment's lifecycle scope so it ends with the fragment.
                fragment.lifecycleScope.launch(Dispatchers.Default) {
                    processMarkdownItems(items, fragment)
                }
            }
            3 -> {
                val item = p1 as ListItem? ?: return
                val adapter = fragment.chatAdapter
                if (adapter != null) {
                    val items = adapter.items
                    // Only a Footer argument is applied, and only onto the last footer in the
                    // list. Other arguments just trigger the scroll.
                    val lastFooterIndex = items.indexOfLast { it is Footer }
                    if (item is Footer && lastFooterIndex >= 0 && items[lastFooterIndex] is Footer) {
                        // The fields are copied onto the existing object rather than swapping it
                        // out, so the row keeps its position and only that row is redrawn.
                        val existing = items[lastFooterIndex] as Footer
                        existing.question = item.question
                        existing.content = item.content
                        existing.answerId = item.answerId
                        existing.done = item.done
                        existing.msgTp = item.msgTp
                        existing.files = item.files
                        adapter.notifyItemChanged(lastFooterIndex)
                    }
                    fragment.scrollToBottomIfNeeded()
                }
            }
            4 -> {
                val items = p1 as List<ListItem>?
                if (!items.isNullOrEmpty()) {
                    val adapter = fragment.chatAdapter
                    if (adapter != null) {
                        val items1 = adapter.items
                        // Batches are de-duplicated by the answerId of their first RefsItem. A
                        // batch with no RefsItem has a null id and is always inserted.
                        val refsAnswerId = (items.firstOrNull { it is RefsItem } as? RefsItem)?.answerId
                        val alreadyExists = refsAnswerId != null && items1.any { 
                            it is RefsItem && it.answerId == refsAnswerId 
                        }
                        if (!alreadyExists) {
                            val footerIndex = items1.indexOfLast { it is Footer }
                            // References go before a footer only when it is the last row and not
                            // the only one. For example, [Q, A, Footer] inserts at 2, which pushes
                            // the footer down, while [Footer] appends at 1.
                            val insertIndex = if (footerIndex > 0 && footerIndex == items1.size - 1) {
                                footerIndex
                            } else {
                                items1.size
                            }
                            items1.addAll(insertIndex, items)
                            adapter.notifyItemRangeInserted(insertIndex, items.size)
                            fragment.scrollToBottomIfNeeded()
                        }
                    }
                }
            }
            5 -> {
                val item = p1 as ListItem? ?: return
                if (item is AnswerItem) {
                    item.content?.let { raw ->
                        val processed = AppUtils.renderMarkdown(raw)
                        item.contentSpanned = markwon?.toMarkdown(processed) ?: SpannableStringBuilder(processed)
                    }
                    // For a deep-research answer, errorCount takes the answerId parsed as an int,
                    // or 0 when it is not numeric.
                    if (item.deepResearch == 1 && item.isDeepResearch) {
                        fragment.errorCount = item.answerId?.toIntOrNull() ?: 0
                    }
                }
                val adapter = fragment.chatAdapter
                if (adapter != null) {
                    val items = adapter.items
                    val lastAnswerIndex = items.indexOfLast { it is AnswerItem }
                    // Only the last AnswerItem is merged, and only while its state is 0. Once its
                    // state changes, later updates leave it alone, though the scroll still
                    // happens.
                    if (item is AnswerItem && lastAnswerIndex >= 0) {
                        val existing = items[lastAnswerIndex] as AnswerItem
                        if (existing.state == 0) {
                            existing.answerId = item.answerId
                            existing.state = item.state
                            existing.content = item.content
                            existing.contentSpanned = item.contentSpanned
                            existing.citationCount = item.citationCount
                            existing.referenceCount = item.referenceCount
                            existing.statusPhase = item.statusPhase
                            existing.agent = item.agent
                            existing.isDeepResearch = item.isDeepResearch
                            existing.showAgent = item.showAgent
                            existing.userText = item.userText
                            adapter.notifyItemChanged(lastAnswerIndex)
                        }
                    }
                    fragment.scrollToBottomIfNeeded()
                }
            }
            6 -> {
                val newItems = p1 as List<ListItem>
                val currentRefs = fragment.getHomeViewModel().referencesState.value
                // The new items are applied only while referencesState is null or empty; otherwise
                // the whole update is dropped.
                if (currentRefs.isNullOrEmpty()) {
                    val welcomeItem = newItems.filterIsInstance<HomeWelcomeItem>().firstOrNull()
                    val adapter = fragment.chatAdapter
                    // While recording with a summary row, only the welcome item is swapped in
                    // place and the rest of the list is kept. In every other case the whole list
                    // is replaced.
                    if (fragment.isRecording && adapter != null &&
                        adapter.hasSummaryItem() && welcomeItem != null) {
                        val adapterItems = adapter.items
                        val welcomeIndex = adapterItems.indexOfFirst { it is HomeWelcomeItem }
                        if (welcomeIndex != -1) {
                            adapterItems[welcomeIndex] = welcomeItem
                            adapter.notifyItemChanged(welcomeIndex)
                        }
                    } else {
                        adapter?.setItems(newItems)
                    }
                }
            }
            7 -> {
                val data = p1 as DeepResearchSampleData? ?: return
                val adapter = fragment.chatAdapter
                // The welcome is rebuilt only when a summary row exists. It replaces an existing
                // DeepResearchWelcomeItem in place, and if none is present the new item is
                // discarded.
                if (adapter != null && adapter.hasSummaryItem()) {
                    val items = adapter.items
                    val welcomeItem = DeepResearchWelcomeItem(
                        desc = data.desc,
                        questions = data.questionList.map { 
                            DeepResearchWelcomeQuestion(it.id, it.text) 
                        }
                    )
                    val welcomeIndex = items.indexOfFirst { it is DeepResearchWelcomeItem }
                    if (welcomeIndex != -1) {
                        items[welcomeIndex] = welcomeItem
                        adapter.notifyItemChanged(welcomeIndex)
                    }
                }
            }
            8 -> {
                val payload = p1 as ChatGuessPayload? ?: return
                val items = payload.items
                if (items.isNotEmpty()) {
                    // A null adapter ends the branch early, so no suggestions are queued.
                    val adapter = fragment.chatAdapter ?: return
                    val answerId = payload.anchorAnswerId
                    val adapterItems = adapter.items
                    if (items.isNotEmpty()) {
                        // The anchor footer is found by comparing its answerId with the string
                        // form of anchorAnswerId. With no matching footer, nothing is inserted.
                        val footerIndex = adapterItems.indexOfLast { 
                            it is Footer && it.answerId == answerId.toString() 
                        }
                        if (footerIndex >= 0) {
                            // This finds the first index after the footer that holds a
                            // QuestionItem or an AnswerItem, or -1 if there is none.
                            val firstOtherIndex = ((footerIndex + 1) until adapterItems.size).firstOrNull { i ->
                                adapterItems[i].let { 
                                    it !is QuestionItem && it !is AnswerItem 
                                }.let { !it } as Boolean
                            } ?: -1
                            
                            // When such an index exists, GuessItems are filtered out and the rest
                            // go in before it. For example, [Q, A, Footer(7), Q, A] inserts at 3.
                            // Otherwise the whole payload is appended.
                            val (filteredItems, insertIndex) = if (firstOtherIndex >= 0) {
                                val filtered = items.filter { it !is GuessItem }
                                filtered to firstOtherIndex
                            } else {
                                items to adapterItems.size
                            }
                            
                            if (filteredItems.isNotEmpty()) {
                                adapterItems.addAll(insertIndex, filteredItems)
                                adapter.notifyItemRangeInserted(insertIndex, filteredItems.size)
                                // The list scrolls only when the inserted block ends the list. For
                                // example, insertIndex 5 plus 2 items equals size 7.
                                if (filteredItems.size + insertIndex == adapterItems.size) {
                                    fragment.scrollToBottomIfNeeded()
                                }
                            }
                        }
                    }
                }
            }
            9 -> {
                val info = p1 as ServiceMsgInfo? ?: return
                val adapter = fragment.chatAdapter
                if (adapter != null) {
                    val items = adapter.items
                    
                    // A full refresh is signalled only when the removal actually took something
                    // out.
                    if (items.removeAll(kotlin.time.a_2(9))) {
                        adapter.notifyDataSetChanged()
                    }
                    
                    // Pending items are applied before the service rows are added at the top.
                    adapter.applyPendingItems()
                    
                    // Rows are built in the order feedback, feature, high-frequency, each only
                    // when that field is non-null. Inserting at 0 makes them lead the list.
                    val newItems = mutableListOf<ListItem>().apply {
                        info.feedback?.let { add(ServiceFeedbackItem(it)) }
                        info.feature?.let { add(ServiceFeatureItem(it)) }
                        info.highFreq?.let { add(ServiceHighFreqItem(it)) }
                    }.toList()
                    
                    if (newItems.isNotEmpty()) {
                        items.addAll(0, newItems)
                        adapter.notifyItemRangeInserted(0, newItems.size)
                    }
                }
            }
            10 -> {
                val uiState = p1 as PatientUiState
                uiState.let {
                    when (it) {
                        is PatientUiState.No -> {
                            // With no patient, the input bar is shown and the card is hidden. The
                            // login tip is shown when logged out but is never hidden here.
                            fragment.binding!!.also { b ->
                                b.inputBar.visibility = View.VISIBLE
                                b.patientCard.root.visibility = View.GONE
                                if (!AppUtils.isLoggedIn()) {
                                    b.loginTip.loginLayout.visibility = View.VISIBLE
                                }
                                AppNoticeManager.refreshPopups()
                            }
                        }
                        is PatientUiState.Patient -> {
                            val info = it.info
                            fragment.binding!!.also { b ->
                                b.inputBar.visibility = if (info.isDelete == 1) View.GONE else View.VISIBLE
                                b.patientCard.root.visibility = View.VISIBLE
                                b.loginTip.loginLayout.visibility = View.GONE
                                b.patientCard.nameText.text = info.userName ?: fragment.getString(R.string.user)
                                if (info.isDelete == 1) {
                                    b.patientCard.sexText.text = fragment.getString(R.string.none)
                                    b.patientCard.ageText.text = fragment.getString(R.string.none)
                                    b.patientCard.diseaseText.text = fragment.getString(R.string.none)
                                } else {
                                    // Sex 1 maps to woman, 0 to man, and anything else to none.
                                    b.patientCard.sexText.text = when (info.sex) {
                                        1 -> fragment.getString(R.string.woman)
                                        0 -> fragment.getString(R.string.man)
                                        else -> fragment.getString(R.string.none)
                                    }
                                    // Age is truncated with toInt before formatting, so 42.9 shows
                                    // as 42. A null age shows none.
                                    b.patientCard.ageText.text = info.age?.let { age -> 
                                        fragment.getString(R.string.age_suffix, age.toInt()) 
                                    } ?: fragment.getString(R.string.none)
                                    b.patientCard.diseaseText.text = info.diseaseName.let { name -> 
                                        if (name.isNullOrEmpty()) fragment.getString(R.string.none) else name 
                                    }
                                }
                                // The edit button is rebound on every update so its click carries
                                // the current patient info.
                                b.patientCard.editButton.setOnClickListener(ClickDispatcher(6, info, fragment))
                                AppNoticeManager.refreshPopups()
                            }
                        }
                    }
                }
            }
            11 -> {
                val item = p1 as ListItem
                when (item) {
                    is GuessItem -> {
                        // A logged-in tap sends the guess as a new chat, with mode 2 under voice
                        // input and 0 otherwise. A logged-out tap only hides the keyboard.
                        if (AppUtils.isLoggedIn()) {
                            val mode = if (fragment.isVoiceInput) 2 else 0
                            fragment.startChatWithDefaults(content = item.content, replyToId = null, mode = mode)
                            fragment.resetInput()
                        } else {
                            fragment.hideKeyboard()
                        }
                    }
                    is DeepResearchExampleItem -> {
                        fragment.context?.let { ctx ->
                            val url = item.itemId.concatToIntString("https://h5-cn.app.example/#/samplePage?id=")
                            WebActivity.launch(ctx, url, item.content)
                        }
                    }
                    is AnswerItem -> {}
                    is QuestionItem -> {}
                    is RefsItem -> {
                        // A reference with a link opens in WebActivity under its title. Without a
                        // link, only the title is shown as a toast.
                        val link = item.link
                        if (!link.isNullOrEmpty()) {
                            fragment.context?.let { ctx -> 
                                WebActivity.launch(ctx, link, item.title) 
                            }
                        } else {
                            fragment.context?.let { ctx -> 
                                UiHelpers.showToast(ctx, item.title) 
                            }
                        }
                    }
                    else -> {}
                }
            }
            12 -> {
                val index = p1 as Int
                val items = fragment.mediaItems
                // Indices outside the list are ignored. Removing the last media item hides the
                // list, and the send button state is refreshed after every removal.
                if (index >= 0 && index < items.size) {
                    items.removeAt(index)
                    fragment.mediaAdapter.notifyItemRemoved(index)
                    if (items.isEmpty()) {
                        fragment.binding!!.mediaList.visibility = View.GONE
                    }
                    fragment.updateSendButton()
                }
            }
            13 -> {
                val item = p1 as Footer
                // A missing answerId becomes an empty string argument.
                val chatId = item.answerId.orEmpty()
                val fm = fragment.l()
                // The dialog opens only when none with this tag is present, so repeated taps do
                // not stack sheets. showNow commits right away, which lets a quick second tap find
                // it.
                val existing = fm.findFragmentByTag("FeedbackBottomSheetDialog") as? FeedbackBottomSheetDialogFragment
                if (existing == null) {
                    val dialog = FeedbackBottomSheetDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("argument_key", chatId)
                    dialog.arguments = bundle
                    // The view model is attached before showing, so the dialog has it from its
                    // first lifecycle callbacks.
                    dialog.viewModel = FeedbackViewModel(1, dialog, fragment)
                    dialog.showNow(fm, "FeedbackBottomSheetDialog")
                }
            }
            14 -> {
                val item = p1 as Footer
                val chatId = item.answerId.orEmpty()
                val vm = fragment.getHomeViewModel()
                // A like needs a numeric chat id. Ids that are not numeric are only logged and
                // never sent.
                val idInt = chatId.toIntOrNull()
                if (idInt == null) {
                    AppLogger.logMessage(vm, "submitLike failed: invalid chatId: $chatId")
                } else {
                    vm.viewModelScope.launch { likeChat(vm, idInt) }
                }
            }
            15 -> {
                val item = p1 as Footer
                val vm = fragment.getHomeViewModel()
                val ctx = fragment.context
                // The context is captured at tap time and may be null by the time the share runs.
                vm.viewModelScope.launch { 
                    shareChat(vm, item.answerId.orEmpty(), ctx, item.question) 
                }
            }
            16 -> {
                val item = p1 as Footer
                val qText = item.question.orEmpty()
                val aiStateVal = fragment.getHomeViewModel().aiState.value
                // An aiState of 0 counts as thinking, and a re-ask is ignored while it lasts.
                val isThinking = aiStateVal == 0
                
                if (!isThinking) {
                    val currentState = fragment.getHomeViewModel().uiStateAlias.value
                    // A deleted patient (isDelete == 1) gets the monitored toast instead of a
                    // re-ask.
                    val isMonitored = currentState is PatientUiState.Patient && currentState.info.isDelete == 1
                    
                    if (isMonitored) {
                        fragment.context?.let { ctx ->
                            UiHelpers.showToast(ctx, fragment.getString(R.string.monitored_tip))
                        }
                    } else {
                        // The re-ask replies to the footer's answerId and reuses its files and
                        // msgTp. It needs either question text or files.
                        if (qText.isNotEmpty() || item.files.isNotEmpty()) {
                            fragment.startChatWithDefaults(
                                content = qText,
                                replyToId = item.answerId,
                                files = item.files,
                                agentType = item.msgTp,
                                mode = if (fragment.isVoiceInput) 2 else 0
                            )
                            fragment.resetInput()
                        }
                    }
                }
            }
            17 -> {
                // A new login dialog is shown each time, and nothing here checks for one already
                // open.
                LoginDialogFragment().show(fragment.l(), "RedPacketDialog")
            }
            18 -> {
                // The branch is skipped while binding is null, and visibility follows the entrance
                // flag in the show/hide config.
                fragment.binding?.let { b ->
                    b.entranceView.visibility = if (AppShowHideConfigManager.config.showEntrance) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
            19 -> {
                val alertType = p1 as String
                val vm = fragment.getHomeViewModel()
                // Each alert type is reported only once.
                var isNew = true
                // The shown-type set is shared and checked-then-added under its lock, so
                // concurrent callbacks cannot both report the same type.
                synchronized(AlertTypeRegistry.lock) {
                    val shownTypes = AlertTypeRegistry.shownTypes
                    if (shownTypes.contains(alertType)) {
                        isNew = false
                    } else {
                        shownTypes.add(alertType)
                    }
                }
                if (isNew) {
                    vm.viewModelScope.launch { reportReddotDisplayed(vm, alertType) }
                }
            }
            20 -> {
                // A non-numeric argument falls back to answerId 0. The chat starts in mode 1 with
                // a fixed content string, and errorCount is cleared afterwards.
                val answerId = (p1 as String).toIntOrNull()
                fragment.startChatWithDefaults(content = "直接研究", replyToId = null, mode = 1, answerId = answerId ?: 0)
                fragment.errorCount = 0
                fragment.resetInput()
            }
            21 -> {
                AppLogger.log(fragment, "HomeFragment", "Reward view exposed, state: ${p1 as Int}")
            }
            22 -> {
                fragment.binding!!.voiceWaveView.apply {
                    // The wave data is replaced wholesale, then invalidate schedules a redraw with
                    // the new amplitudes.
                    amplitudes = p1 as FloatArray
                    invalidate()
                }
            }
            23 -> {
                fragment.setAiState(p1 as Int)
            }
            24 -> {
                // p1 is a string resource id that is resolved into the hint text.
                fragment.binding!!.inputText.hint = fragment.getString(p1 as Int)
            }
            else -> {
                // Every position not matched above treats p1 as a PatientItem to switch to.
                val patientItem = p1 as PatientItem
                // The brief-history request starts before the UI state is switched to this
                // patient.
                patientItem.patientId?.let { pid ->
                    val vm = fragment.getHomeViewModel()
                    vm.viewModelScope.launch { generateBriefHistory(vm, pid) }
                }
                fragment.getHomeViewModel().uiState.value = PatientUiState.Patient(patientItem)
                patientItem.patientId?.let { pid ->
                    val vm = fragment.getHomeViewModel()
                    // Jobs are cancelled, the session reset and messages cleared before the new
                    // load starts, so the patient's chat is loaded into an emptied list.
                    vm.cancelJobs()
                    HomeViewModel.resetSession()
                    vm.clearMessages()
                    // Identifies this load so results of older loads can be told apart.
                    val requestId = ++vm.chatLoadVersion
                    vm.viewModelScope.launch {
                        loadChatByPatient(vm, pid, requestId, patientItem.userName)
                    }
                }
                fragment.tipView?.let { tv ->
                    tv.text = patientItem.userName ?: fragment.getString(R.string.connect_patient)
                    // The tip shows the patient's name, or connect_patient when the name is null.
                    // setBounds is needed because setCompoundDrawables draws with whatever bounds
                    // the drawable already has.
                    tv.setTextColor(fragment.resources.getColor(R.color.black_30))
                    val drawable = fragment.resources.getDrawable(R.drawable.message_select_bg)
                    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    tv.setCompoundDrawables(null, null, drawable, null)
                }
                fragment.adjustInputLayout()
                fragment.resetInput()
                // The patient hint is hidden and the icon replaced once a patient is selected.
                fragment.binding!!.apply {
                    patientHint.visibility = View.GONE
                    patientIcon.setImageResource(R.drawable.florida)
                }
            }
        }
    }
}
