/*
 * Runs the chat screen: it gathers typed text, voice-recognition results and up to four images or
 * one PDF, passes each question to HomeViewModel, and draws the rows the view model posts back
 * into the AIListAdapter list. Each attachment goes into mediaList and starts uploading through
 * viewModel.handleItemAction. Status changes come back on viewModel.events, and the send button
 * stays disabled until every attachment has succeeded. Streaming rows come through the pending,
 * chat and progress states and are placed by showRow. References are placed before the trailing
 * footer, and follow-ups from guessStatus go after their answer's footer. EventBus events for
 * patient choice, history picks, login outcomes and reference taps reload or reset the chat. The
 * fragment is registered with EventBus from onCreate to onDestroy, so these handlers outlive the
 * view.
 */
package ai.dorravex.app.ui.home

import app.ui.home.PostCreatedEvent
import app.ui.home.ChatHistoryItem
import ai.dorravex.app.BuildConfig
import ai.dorravex.app.LoadingEvent
import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import app.dialog.AppNoticeManager
import app.ui.home.AnswerItem
import app.ui.home.ChatGuessPayload
import app.ui.home.Footer
import app.ui.home.GuessItem
import app.ui.home.ListItem
import app.ui.home.QuestionItem
import app.ui.home.stopChatTask
import app.ui.home.DocAIWildCard
import app.ui.home.HomeWelcomeItem
import app.ui.home.NewUserRewardItem
import app.ui.home.RefsItem
import app.ui.home.RecommendDetailItem
import ai.dorravex.app.ui.login.LoginErrorEvent
import ai.dorravex.app.ui.login.LoginResultEvent
import ai.dorravex.app.ui.login.LoginSuccessEventFail
import app.login.WeChatOpenBusinessViewEvent
import ai.dorravex.app.ui.settings.SettingsEvent
import app.helpers.AppStatusHelper
import ai.dorravex.app.utils.AppLogger
import app.helpers.ActivityLifecycleListener
import ai.dorravex.app.utils.appendText
import ai.dorravex.app.utils.hide
import ai.dorravex.app.utils.hideKeyboard
import app.helpers.AppUtils
import app.ui.home.HomeViewModel
import app.ui.home.AIListAdapter
import app.ui.home.AccountViewModel
import app.ui.home.AttachmentAdapter
import app.ui.home.AttachmentType
import app.ui.home.DefaultPatientUiState
import app.ui.home.MediaItem
import app.ui.home.Patient
import app.ui.home.UploadState
import app.ui.home.VoiceRecordingFragment
import app.ui.home.openReferenceBottomSheet
import app.net.sse.ChatStreamRegistry
import androidx.lifecycle.viewModelScope
import ai.dorravex.app.utils.toast
import ai.dorravex.app.utils.visible
import android.Manifest
import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.ViewAnimator
import databinding.FragmentHomeBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import markdown.MarkdownHolder
import app.data.model.PatientItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import app.markdown.MarkwonFactory
import java.io.File

/**
 * Builds on VoiceRecordingFragment, which provides recording, audioRecord, permissionLauncher and
 * startRecording. It also listens through AppStatusHelper for the app moving to the background.
 */
class HomeFragment : VoiceRecordingFragment(), ActivityLifecycleListener {
    private var _binding: FragmentHomeBinding? = null
    /**
     * Throws once onDestroyView has set _binding to null. Callbacks that can run later (the layout
     * listener, posted scrolls, LoadingEvent) read _binding and do nothing when there is no view.
     */
    val binding get() = _binding!!
    val bindingOrNull: FragmentHomeBinding? get() = _binding
    /**
     * The attachments for the next question, handed to mediaAdapter and also indexed by
     * viewModel.events. Each add or remove here is followed by a notify call with the same index,
     * so positions must stay aligned between this list, the adapter and the view model.
     */
    private val mediaList = ArrayList<MediaItem>()
    val viewModel: HomeViewModel by viewModels()
    private val activityViewModel: AccountViewModel by activityViewModels()
    private var aiListAdapter: AIListAdapter? = null
    private lateinit var mediaAdapter: AttachmentAdapter
    /**
     * Set by openCamera just before the camera opens, and read back in cameraLauncher's callback
     * once the photo has been written to it.
     */
    private var cameraUri: Uri? = null
    /**
     * Set by onBackground and cleared in onResume. Together with isReturnFromWeChat, it lets
     * onResume tell an app resume from a plain return from another activity.
     */
    private var isEnterBackground = false
    private var isReturnFromWeChat = false
    /**
     * Debounce state for sendPatientInfoIfChanged. The uiState observer resets lastPatientId to
     * null when no patient is selected.
     */
    private var lastPatientId: String? = null
    private var lastPatientClickTime: Long = 0
    var textHint: TextView? = null
    var isKeyboardVisible = false

    /**
     * Microphone permission for voice input. Voice input starts only if the permission is granted,
     * and a refusal does nothing.
     */
    private val recordPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) startVoiceInput()
    }

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            cameraUri?.let { addMedia(MediaItem(it, AttachmentType.IMAGE)) }
        }
    }

    // One picker per number of free image slots (1..4)
    private val imagePickerLaunchers: Array<ActivityResultLauncher<PickVisualMediaRequest>> = Array(4) { index ->
        val maxItems = index + 1
        // PickMultipleVisualMedia takes only a limit above one, so the single-slot entry uses
        // PickVisualMedia. All four launchers are registered as fields because registration has to
        // happen before the fragment is created. Example: with three images attached, one slot is
        // free, so index 0 (the single picker) is used.
        if (maxItems > 1) {
            registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxItems)) { uris ->
                addImages(uris)
            }
        } else {
            registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                uri?.let { addImages(listOf(it)) }
            }
        }
    }

    /**
     * Opens the system document picker. addMedia then refuses a second PDF.
     */
    private val filePickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { addMedia(MediaItem(it, AttachmentType.PDF)) }
    }

    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) openCamera()
    }

    /**
     * Detects the soft keyboard by comparing the visible frame with the root view height. Example:
     * a root 2400 px tall with a visible bottom of 1500 gives 900 > 600, so the keyboard counts as
     * shown. Only a change in state is acted on, and only the hidden-to-shown change scrolls the
     * list.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = _binding?.root ?: return@OnGlobalLayoutListener
        val rect = Rect()
        root.getWindowVisibleDisplayFrame(rect)
        val screenHeight: Int = root.rootView.height
        val keyboardHeight: Int = screenHeight - rect.bottom
        val isKeyboardShowing = keyboardHeight > screenHeight / 4
        if (isKeyboardShowing != isKeyboardVisible) {
            isKeyboardVisible = isKeyboardShowing
            if (isKeyboardShowing) {
                scheduleScrollToBottom()
            }
        }
    }

    /**
     * Scrolls to the newest row when the question input gains focus, so the end of the chat stays
     * above the keyboard.
     */
    private val focusListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
            if (newFocus != null && newFocus == _binding?.etAskQuestion) {
                scheduleScrollToBottom()
            }
        }

    /**
     * True while the list sits at its bottom; the scroll listener keeps it updated, and
     * setRecordingState resets it to true when idle. scheduleScrollToBottom does nothing while it
     * is false, so a user reading earlier rows is not pulled down.
     */
    var canScrollToBottom = true

    //Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PatientSelectedEvent) {
        val patientId = event.patientId
        if (!patientId.isNullOrEmpty()) {
            // Shows the chosen patient by name at once. loadPatientInfo fills in the remaining
            // details later.
            viewModel.uiState.value = Patient(PatientItem(event.patientId, event.name, null, null, null))
            viewModel.viewModelScope.launch { viewModel.loadPatientInfo(patientId) }
            viewModel.viewModelScope.launch { viewModel.generateBriefHistory(this, patientId) }
        } else {
            viewModel.uiState.value = DefaultPatientUiState.DEFAULT
            // An empty or null id clears the patient and posts a failure on resetSignal.
            viewModel.resetSignal.value = Result.failure(Exception("Reset"))
        }
        // Runs with or without a patient; a missing id loads the chat for an empty id. The work
        // runs in viewModelScope, so it outlives this view.
        viewModel.viewModelScope.launch { viewModel.loadChatByPatient(this, event.patientId.orEmpty(), event.name) }
        resetChatUi()
    }

    /** A chat tapped in the drawer's history (NaviUiUpdater): its window is the one loaded (historyChatFlow) and asked on. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatHistoryItem) {
        // lastTimeWindow selects the chat that historyChatFlow loads. The stop button also uses it
        // as the stream's key.
        viewModel.lastTimeWindow = event.msgTimestamp
        viewModel.viewModelScope.launch { viewModel.historyChatFlow(this) }
        resetChatUi()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PostCreatedEvent) {
        // A new post starts a fresh chat, clearing the session, the history and the input.
        startNewChat()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SettingsEvent) {
        startNewChat()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppResumeFromBackgroundEvent) {
        AppLogger.log(this, "HomeFragment", "AppResumeFromBackgroundEvent received at ${System.currentTimeMillis()}")
        // After the app returns from the background, the view model checks whether the answer
        // stream has stalled and reconnects if so.
        viewModel.checkAndReconnectIfStalled()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SwitchTabEvent) {
        if (event.tabId == R.id.nav_chat) {
            val type = event.type
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoadingEvent) {
        _binding?.layoutLogin?.llLogin?.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefsUpdateEvent) {
        // Searches from the end of the list, so the newest answer's reference with this answerId
        // and refIndex is found first. If nothing matches, the tap is ignored.
        val adapter = binding.list.adapter as AIListAdapter
        var refItem: RefsItem? = null

        for (i in adapter.items.indices.reversed()) {
            val item = adapter.items[i]
            if (item is RefsItem && item.answerId == event.answerId && item.index == event.refIndex) {
                refItem = item
                break
            }
        }

        if (refItem != null) {
            when (refItem.type) {
                // Web-search and document references open their link in WebActivity, or show their
                // title as a toast when there is no link. Every other type opens the reference
                // bottom sheet, but only when the host is MainActivity.
                ChatReferType.WEB_SEARCH.value, ChatReferType.LYHDOC.value -> {
                    val context = context
                    if (!refItem.link.isNullOrEmpty()) {
                        if (context != null) {
                            WebActivity.start(context, refItem.link, refItem.title)
                        }
                    } else {
                        context?.toast(refItem.title)
                    }
                }
                else -> {
                    val act = activity
                    if (act is MainActivity) {
                        openReferenceBottomSheet(act.supportFragmentManager, refItem, event.position)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginErrorEvent) {
        // A failed login shows the login prompt again and resets the chat.
        binding.layoutLogin.llLogin.visibility = View.VISIBLE
        startNewChat()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginSuccessEventFail) {
        binding.layoutLogin.llLogin.visibility = View.VISIBLE
        startNewChat()
    }

    //Lifecycle

    override fun onForeground(activity: Activity) {
        // Intentionally left empty
    }

    override fun onBackground(activity: Activity) {
        isEnterBackground = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so events arrive for the fragment's whole
        // life, including while it is hidden or its view is gone.
        EventBus.getDefault().register(this)
        AppStatusHelper.addListener(this)

        // Initialize Markwon if needed
        if (MarkdownHolder.markwon == null) {
            // Built once and shared through MarkdownHolder. It uses the application context, so it
            // does not hold on to this fragment.
            MarkdownHolder.markwon = MarkwonFactory.createMarkwon(requireContext().applicationContext)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        binding.ivNewChat.visible()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listeners are removed while binding is still valid, before _binding is cleared
        // below.
        binding.etAskQuestion.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        binding.root.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        // Drops the scroll callback set at the end of onViewCreated, so a notice does not try to
        // scroll a destroyed view.
        AppNoticeManager.current = null
        _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if(!hidden){
            // Each time the fragment is shown again, a reward card resets the chat; without one,
            // the welcome card is refreshed.
            removeRewardAndRestoreGuess()
        }
        AppNoticeManager.showNoticePopup()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops any recording and puts the input back to its idle layout.
        stopRecording()
    }

    override fun onResume() {
        super.onResume()
        AppLogger.log(this, "HomeFragment", "onResume: isEnterBackground=$isEnterBackground, isReturnFromWeChat=$isReturnFromWeChat")

        // Each sticky event is removed as soon as it is read, so it is handled once even though
        // onResume runs often.
        EventBus.getDefault().getStickyEvent(LoginResultEvent::class.java)?.let { event ->
            EventBus.getDefault().removeStickyEvent(event)
            AppLogger.log(this, "HomeFragment", "onResume: Handling sticky WeChatLoginEvent")
            isReturnFromWeChat = true
        }

        EventBus.getDefault().getStickyEvent(WeChatOpenBusinessViewEvent::class.java)?.let { event ->
            EventBus.getDefault().removeStickyEvent(event)
            AppLogger.log(this, "HomeFragment", "onResume: Handling sticky WeChatOpenBusinessViewEvent")
            event.extMsg?.let { jsonString ->
                val jsonObject = JSONObject(jsonString)
                // The "result" string from the returned JSON goes unchanged to
                // verifyAccountBinding; only "success" reaches the reward-card lookup below.
                val result = jsonObject.getString("result")
                activityViewModel.verifyAccountBinding(result, null)
                if (result == "success") {
                    aiListAdapter?.let { adapter ->
                        val rewardItemIndex = adapter.items.indexOfFirst { it is NewUserRewardItem }
                        if (rewardItemIndex != -1) {
                            val rewardItem = adapter.items[rewardItemIndex] as NewUserRewardItem
                        }
                    }
                }
            }
            isReturnFromWeChat = true
        }

        // With neither flag set, the user is back from another activity in this app. The reward
        // card and the patient details are refreshed, and the flags stay false.
        if (!isEnterBackground && !isReturnFromWeChat) {
            AppLogger.log(this, "HomeFragment", "onResume: Executing removeRewardAndRestoreGuess (Activity return)")
            removeRewardAndRestoreGuess()
            sendPatientInfoIfChanged()
            return
        }
        AppLogger.log(this, "HomeFragment", "onResume: Stopped at check (App resume or WeChat return)")
        // An app resume or an external return consumes both flags, then refreshes the welcome card
        // only.
        isEnterBackground = false
        isReturnFromWeChat = false
        refreshWelcomeCardIfVisible()
    }

    private fun startChat(
        question: String,
        welcome: String = "",
        autoStart: Boolean = false,
        files: List<MediaItem> = emptyList(),
        newType: Int = 1
    ) {
        // Before a new question, the recommended-detail rows, the wild cards and the first reward
        // card are taken out. Each one is notified only if something was actually removed.
        aiListAdapter?.let { adapter ->
            val removed = adapter.items.removeAll { it is RecommendDetailItem }
            if (removed) adapter.notifyDataSetChanged()
        }
        aiListAdapter?.let { adapter ->
            val removed = adapter.items.removeAll { it is DocAIWildCard }
            if (removed) adapter.notifyDataSetChanged()
        }
        aiListAdapter?.let { adapter ->
            val indexToRemove =
                adapter.items.indexOfFirst { item -> item is NewUserRewardItem }
            if (indexToRemove != -1) {
                adapter.items.removeAt(indexToRemove)
                adapter.notifyItemRemoved(
                    indexToRemove
                )
            }
        }

        // The view model sends the request; the reply arrives through the state observers set up
        // in onViewCreated.
        viewModel.startChat(question, welcome, autoStart, files, newType)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val mBinding = binding

        val onSheetStateChange: (Boolean) -> Unit = { expanded ->
            if (expanded) hideKeyboard()
        }

        // Routes the strip's retry and delete taps. Items are found by equality in mediaList,
        // because a holder's position may be out of date.
        val onMediaEvent = { e: MediaUploadEvent ->
            when (e.action) {
                MediaActionType.DELETE_IMAGE -> {
                    val index = mediaList.indexOfFirst { item ->
                        item == e.item
                    }
                    if (index != -1) {
                        mediaList.removeAt(index)
                        mediaAdapter.notifyItemRemoved(index)
                        // The strip is hidden only when the last image goes. The send state is
                        // refreshed after every removal.
                        if (mediaList.isEmpty()) {
                            binding.imageList.visibility = View.GONE
                        }
                        updateSendButtonState()
                    }
                }

                MediaActionType.RETRY_DOC -> {
                    val index = mediaList.indexOfFirst { item ->
                        item == e.item
                    }
                    if (index != -1) {
                        val item = mediaList[index]
                        // Only an attachment that has not succeeded is uploaded again, at its
                        // current index.
                        if (item.status != UploadState.SUCCESS) {
                            viewModel.handleItemAction(index, item, requireContext())
                        }
                    }
                }
                MediaActionType.DELETE_DOC -> {
                    val index = mediaList.indexOfFirst { item ->
                        item == e.item
                    }
                    if (index != -1) {
                        val item = mediaList[index]
                        // A document still in PENDING cannot be removed. Images are removed
                        // whatever their state.
                        if (item.status != UploadState.PENDING) {
                            mediaList.removeAt(index)
                            mediaAdapter.notifyItemRemoved(index)
                            binding.imageList.visibility = if (mediaList.isNotEmpty()) View.VISIBLE else View.GONE
                            updateSendButtonState()
                        }
                    }
                }
            }
        }
        // The strip's retry and delete taps come as the events above.
        mediaAdapter = AttachmentAdapter(mediaList, { holder ->
            onMediaEvent(MediaUploadEvent(MediaActionType.RETRY_DOC, mediaList[holder.bindingAdapterPosition]))
        }) { holder ->
            val item = mediaList[holder.bindingAdapterPosition]
            onMediaEvent(MediaUploadEvent(if (item.type == AttachmentType.PDF) MediaActionType.DELETE_DOC else MediaActionType.DELETE_IMAGE, item))
        }
        mBinding.mediaSelector.visible()
        mBinding.imageList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        mBinding.imageList.adapter = mediaAdapter
        // Collection runs only while the view exists. An index outside mediaList, such as one for
        // an upload whose list resetChatUi has since cleared, is ignored, but the scroll still
        // runs.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { (index, item) ->
                // Each upload status change replaces its item and refreshes its row and the send button.
                if (index >= 0 && index < mediaList.size) {
                    mediaList[index] = item
                    mediaAdapter.notifyItemChanged(index)
                    updateSendButtonState()
                }
                scheduleScrollToBottom()
            }
        }

        // guessStatus carries an answer's follow-ups, and showSuggestions places them after that
        // answer's footer.
        viewModel.guessStatus.observe(viewLifecycleOwner) { progress ->
            progress?.let { showSuggestions(it) }
        }
        // aiState 0 means an answer is streaming; any other value means idle.
        viewModel.aiState.observe(viewLifecycleOwner) { state ->
            setRecordingState(state)
        }

        // The welcome card fades in over 200 ms, then the list scrolls to the bottom.
        ViewAnimator.fadeIn(mBinding.layoutWelcome.root, 200L) {
            scheduleScrollToBottom()
        }

        // Button Listeners
        mBinding.ivVoiceEntry.setOnClickListener {
            // The base's microphone permission (onRecordingStarted once granted, its settings dialog when refused).
            permissionLauncher.launch(permissions)
        }

        // Each tap shows or hides the attachment panel (camera, album, file).
        mBinding.mediaSelector.setOnClickListener {
            mBinding.mediaPanel.visibility =
                if (mBinding.mediaPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        mBinding.send.setOnClickListener {
            val q = mBinding.etAskQuestion.text.toString().trim()
            // Sends the trimmed text together with the current attachments.
            // The view model keeps a copy of them; the input and the strip are then emptied, as after the retry case's start.
            startChat(q, "", true, mediaList)
            resetChatUi()
        }

        // The stop button, shown while an answer streams: the stream is closed, the server asked to stop the chat
        // (stopChatTask, which marks its footer done) and the input comes back with the answer so far in the list.
        mBinding.ivStopAnswer.setOnClickListener {
            // The stream is looked up under the chat's lastTimeWindow, the same key the history
            // load uses.
            val stream = ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())
            // Its listener goes first: the stream's end that the cancel brings asks no status check (nor reconnect).
            stream?.clearListeners()
            stream?.eventSource?.cancel()
            viewModel.cancelStream()
            viewModel.viewModelScope.launch {
                stopChatTask(viewModel, viewModel.chatId.orEmpty(), stream?.getAnswer().orEmpty(), viewModel.pendingAgentType, false)
                // Setting aiState back to 1 makes setRecordingState bring the input bar back.
                viewModel.aiState.value = 1
            }
        }
        mBinding.vMask.setOnClickListener { hideKeyboard() }
        mBinding.ivFinishVoice.setOnClickListener { stopRecording() }
        mBinding.ivCancelVoice.setOnClickListener { stopRecording() }
        mBinding.ctvButton.setOnClickListener { }
        mBinding.ivCamera.setOnClickListener {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
        mBinding.ivAlbum.setOnClickListener {
            // Free image slots come from the images already attached. Example: one image gives 3
            // slots, so launcher index 2 opens a picker capped at three. With four images
            // attached, nothing opens.
            val remainingSlots = 4 - mediaList.count { item -> item.type == AttachmentType.IMAGE }
            if (remainingSlots > 0) {
                imagePickerLaunchers[remainingSlots - 1].launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            }
        }
        mBinding.ivFile.setOnClickListener {
            // Only PDF documents can be picked.
            filePickerLauncher.launch(arrayOf("application/pdf"))
        }

        viewModel.chatError.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
            }
        }

        // The Markdown of every answer is rendered on renderDispatcher, then the list is handed to
        // the adapter on the main thread.
        viewModel.messages.observe(viewLifecycleOwner) { items ->
            lifecycleScope.launch(renderDispatcher) {
                for (item in items) {
                    if (item is AnswerItem) {
                        val content = item.content
                        if (content != null) {
                            val text = AppUtils.renderMarkdown(content)
                            item.contentSpanned = MarkdownHolder.markwon?.toMarkdown(text) ?: SpannableStringBuilder(text)
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    if (aiListAdapter != null) {
                        if (items.isNotEmpty()) {
                            aiListAdapter?.submitItems(items)
                            scrollToBottom()
                            // A non-empty list scrolls now and again 200 ms later, once the new
                            // rows have been laid out. An empty list falls back to the stored
                            // history, and an empty list is shown if there is none.
                            _binding?.list?.postDelayed({ scrollToBottom() }, 200L)
                        } else {
                            val history = viewModel.historyMessages.value
                            if (!history.isNullOrEmpty()) {
                                aiListAdapter?.submitItems(history)
                            } else {
                                aiListAdapter?.submitItems(emptyList())
                            }
                        }
                    }
                }
            }
        }

        // The view model posts a chat's rows one by one under their own states (the decompiled twin's cases 0, 3, 4, 5).
        viewModel.pendingState.observe(viewLifecycleOwner) { showRow(it) }
        viewModel.chatState.observe(viewLifecycleOwner) { showRow(it) }
        viewModel.progressState.observe(viewLifecycleOwner) { showRow(it) }
        viewModel.relatedState.observe(viewLifecycleOwner) { refs ->
            val items = aiListAdapter?.items ?: return@observe
            // The references go before a trailing footer, so the footer stays last.
            val at = items.indexOfLast { it is Footer }.takeIf { it > 0 && it == items.lastIndex } ?: items.size
            // Example: [Q, A, Footer] has its footer at the last index 2, so the references are
            // inserted at 2 and the footer moves to the end.
            items.addAll(at, refs.filterIsInstance<ListItem>())
            aiListAdapter?.notifyDataSetChanged()
        }

        viewModel.uploadResult.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
            }
        }

        viewModel.feedbackResult.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
            }
        }

        viewModel.briefHistory.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
            }
        }
        viewModel.historyMessages.observe(viewLifecycleOwner) { event ->
            event?.let {
            }
        }

        viewModel.patientDetail.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
            }
        }

        viewModel.couponResult.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let {
            }
        }
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            if (state is DefaultPatientUiState) {
                // With no patient selected, the next patient fetch is not held back by the 800 ms
                // debounce.
                lastPatientId = null
            }
        }

        binding.etAskQuestion.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // Every edit updates whether the send button is shown and whether it is enabled.
        binding.etAskQuestion.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSendButtonState()
            }
        })

        binding.layoutLogin.llLogin.visibility = if (!AppUtils.isLoggedIn()) View.VISIBLE else View.GONE

        binding.list.layoutManager = LinearLayoutManager(binding.list.context, LinearLayoutManager.VERTICAL, false)
        // With no item animator, rows replaced during streaming are not cross-faded. The view
        // cache keeps up to 20 rows bound.
        binding.list.itemAnimator = null
        binding.list.setItemViewCacheSize(20)
        binding.list.setHasFixedSize(true)
        binding.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false only at the bottom, so auto-scroll resumes as
                // soon as the user scrolls back down.
                canScrollToBottom = !recyclerView.canScrollVertically(1)
            }
        })

        // A retry is ignored while aiState is 0 (answering). Otherwise it asks the footer's
        // question again, with the same files and msgTp.
        aiListAdapter = AIListAdapter(
            onActionClick = { card -> card },
            onFeedbackClick = { footer -> showFeedback(footer as Footer) },
            onRetryClick = { footer -> (footer as Footer).takeIf { viewModel.aiState.value != 0 }?.let { startChat(it.question.orEmpty(), "", true, it.retryFiles(), it.msgTp) } },
            onActionsClick = { action ->
                startChat(action.prompt)
            },
            onOpenFile = {    },
            onRedeemCoupon = {}
        )

        binding.list.adapter = aiListAdapter
        aiListAdapter?.apply {
            onItemClick = { openReference(it) }
            onLikeClick = { like(it) }
            onShareClick = { share(it as Footer) }

            onRetry = { event ->

            }
            // An action card starts a fresh chat, then asks its prompt with newType 0 and
            // autoStart false.
            onAction = {q->
                startNewChat()
                startChat(
                    question = q.prompt?:"",
                    autoStart = false,
                    welcome = "", newType = 0
                )
            }
        }

        binding.ivReset.setOnClickListener {

        }
        binding.ivHistory.setOnClickListener {

        }
        binding.ivNewChat.setOnClickListener {
            startNewChat()
        }
        binding.layoutLogin.llLogin.setOnClickListener {

        }
        binding.layoutWelcome.root.visibility

        // Lets a notice popup scroll the list once it appears. onDestroyView clears this.
        AppNoticeManager.current = { scheduleScrollToBottom() }
    }

    override fun onRecordingStarted() {
        startVoiceInput()
    }

    /**
     * The view model's periodic voice task runs only while recording is enabled. When recording
     * stops, the task is cancelled and cleared.
     */
    override fun onRecordingStateChanged(enable: Boolean) {
        if (enable) {
            viewModel.startVoicePeriodicTask()
            return
        }
        viewModel.voicePeriodicJob?.cancel()
        viewModel.voicePeriodicJob = null
    }

    private fun hideKeyboard() {
        activity?.let{
        it.hideKeyboard()}
    }

    /**
     * The recording bar replaces the input and answering bars before capture begins.
     */
    private fun startVoiceInput() {
        val mBinding = binding
        mBinding.ctvButton.hide()
        mBinding.recordingBar.visibility = View.VISIBLE
        mBinding.answeringBar.visibility = View.INVISIBLE
        mBinding.inputBar.visibility = View.INVISIBLE
        startRecording()
    }

    // The realtime recognition (m.RealtimeAsrClient): the typed text when recording started and the text recognised since.
    var inputText = ""
    /**
     * Together with inputText, this holds the input's state during voice recognition: the typed
     * text from before recording and the text recognised since.
     */
    var pendingInputText = ""
    /** A stop asked for before the recognition start was sent (DispatchTask kind 5): the end then follows the start. */
    var stopRequested = false

    /** The audio capture failed (audioCaptureLoop): its message is shown and the input goes back to idle. */
    fun handleSpeechRecordError(resId: Int) = showErrorAndReset(getString(resId))

    /** The answers' Markdown is rendered off the main thread one list at a time, in order: the one Markwon can't render two at once. */
    private val renderDispatcher = Dispatchers.Default.limitedParallelism(1)

    /** The selected patient's details are fetched again (FragmentActionFunction 2). */
    fun refreshPatientCard() = sendPatientInfoIfChanged()

    /** Back to idle after a recognition session ends. */
    fun resetVoiceInput() {
        // Stops the capture and restores whichever bar matches aiState.
        stopRecording()
    }

    /** A recognition session failed: its message is shown and the input goes back to idle. */
    fun showErrorAndReset(message: String) {
        context?.toast(message)
        stopRecording()
    }

    private fun stopRecording() {
        try {
            // The AudioRecord is stopped and released only while recording is under way; the bars
            // are reset either way.
            if (recording) {
                audioRecord?.stop()
                audioRecord?.release()
                audioRecord = null
                recording = false
            }
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }

        binding.recordingBar.visibility = View.INVISIBLE
        // A null state is treated as 1, which shows the input layout.
        setRecordingState(viewModel.aiState.value ?: 1)
    }

    private fun openCamera() {
        // Photos cannot be added while a PDF is attached.
        if (mediaList.any { item ->
                item.type == AttachmentType.PDF
            }) {
            context?.toast(getString(R.string.error_mixed_media_selection))
            return
        }
        try {

            // The file is named by the current time in the external cache. The URI comes from the
            // FileProvider whose authority is APPLICATION_ID plus ".fileprovider", so it has to
            // match the provider the app declares.
            val photoFile = File(requireContext().externalCacheDir, "temp_photo_${System.currentTimeMillis()}.jpg")
            val uri = FileProvider.getUriForFile(requireContext(), "${BuildConfig.APPLICATION_ID}.fileprovider", photoFile)
            cameraUri = uri
            cameraLauncher.launch(uri)
        } catch (e: Exception) {
            context?.toast(getString(R.string.error_camera_start_format, e.message))
        }
    }

    /**
     * The pickers deliver album images here, and camera photos go through addMedia. Example: two
     * images attached and three valid picks leave 2 slots, so a toast is shown and the first two
     * picks are added.
     */
    private fun addImages(uris: List<Uri>) {
        val imageCount = mediaList.count { item -> item.type == AttachmentType.IMAGE }
        var remainingSlots = 4 - imageCount
        if (uris.isNotEmpty()) {

            // Oversized files are dropped; isFileSizeAllowed shows its own toast for each one.
            val validUris = uris.filter { isFileSizeAllowed(it) }
            val uriToAdd = if (validUris.size > remainingSlots) {
                context?.toast(getString(R.string.max_image_upload_limit, 4))
                validUris.take(remainingSlots)
            } else {
                validUris
            }

            uriToAdd.forEach { uri ->
                val item = MediaItem(uri, AttachmentType.IMAGE)
                mediaList.add(item)
                val newIndex = mediaList.size - 1
                mediaAdapter.notifyItemInserted(newIndex)
                // Each image's upload starts with its index in mediaList, which viewModel.events
                // later refers to.
                context?.let { viewModel.handleItemAction(newIndex, item, it) }
            }
            if(uriToAdd.isNotEmpty()) {
                binding.imageList.visibility = View.VISIBLE
                updateSendButtonState()
            }
        }

    }

    /**
     * A large negative offset puts the last row's top far above the list's top. The layout manager
     * stops at the end of the list, so even a row taller than the screen shows its bottom.
     */
    private fun scrollToBottom() {
        val adapter = aiListAdapter ?: return
        val count = adapter.items.size
        if (count > 0) {
            val lm = _binding?.list?.layoutManager as? LinearLayoutManager
            if (lm != null) {
                val lastIndex = count - 1
                lm.scrollToPositionWithOffset(lastIndex, -999999)
            }
        }
    }

    /**
     * Puts the input back between the voice button and the right-hand actions on one line, centres
     * both action groups vertically, and removes any hint added to the answering bar.
     */
    private fun resetInputLayout() {
        // 1. Reset Input/EditText
        val inputParams = binding.etAskQuestion.layoutParams as RelativeLayout.LayoutParams
        inputParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
        inputParams.addRule(RelativeLayout.END_OF, R.id.iv_voice_entry)
        inputParams.addRule(RelativeLayout.START_OF, R.id.ll_right_actions)
        binding.etAskQuestion.layoutParams = inputParams

        // 2. Reset Voice Entry
        val leftActionParams = binding.ivVoiceEntry.layoutParams as RelativeLayout.LayoutParams
        leftActionParams.removeRule(RelativeLayout.BELOW)
        leftActionParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftActionParams.bottomMargin = 0
        binding.ivVoiceEntry.layoutParams = leftActionParams

        // 3. Reset Right Actions
        val rightActionParams = binding.llRightActions.layoutParams as RelativeLayout.LayoutParams
        rightActionParams.removeRule(RelativeLayout.BELOW)
        rightActionParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightActionParams.bottomMargin = 0
        binding.llRightActions.layoutParams = rightActionParams

        textHint?.let {
            binding.answeringBar.removeView(it)
            textHint=null
        }

    }

    /**
     * Recognition results are appended to the question input. An error appends its message
     * instead. For a result, only Response.Result is appended: an empty string when Result is
     * absent, and nothing when Response is absent.
     */
    fun onResultReceived(result: String?, error: Exception?) {
        if (error != null) {
            binding.etAskQuestion.appendText(error.localizedMessage ?: "Unknown Exception")
            return
        }
        if (result != null) {
            val json = JSONObject(result)
            if (json.has("Response")) {
                val finalResult = json.getJSONObject("Response").optString("Result", "")
                binding.etAskQuestion.appendText(finalResult)
            }
        }
    }

    /**
     * The limit is 30 × 1024 × 1024 = 31,457,280 bytes. The size is read from
     * OpenableColumns.SIZE, or from the file descriptor's statSize when the cursor is null or
     * empty. An unknown size stays 0 and passes.
     */
    private fun isFileSizeAllowed(uri: Uri): Boolean {
        val maxSizeInBytes = (30 * 1024 * 1024).toLong() // 30MB
        var fileSize: Long = 0

        try {
            // With no context, the file is accepted without a check.
            val context = context ?: return true
            val query = context.contentResolver.query(uri, null, null, null, null)
            
            try {
                if (query != null && query.moveToFirst()) {
                    val sizeIndex = query.getColumnIndex(OpenableColumns.SIZE)
                    if (!query.isNull(sizeIndex)) {
                        fileSize = query.getLong(sizeIndex)
                    }
                } else {
                    // Fallback: try to open file descriptor if query returns null cursor
                    val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
                    if (parcelFileDescriptor != null) {
                        fileSize = parcelFileDescriptor.statSize
                        parcelFileDescriptor.close()
                    }
                }
            } finally {
                query?.close()
            }
            
            if (fileSize > maxSizeInBytes) {
                context.toast(getString(R.string.error_file_too_large))
                return false
            }
        } catch (e: Exception) {
            // Any error while reading the size lets the file through.
            e.printStackTrace()
            // Size could not be determined: allow the file
            return true
        }
        return true
    }


    /**
     * One row of the chat: the answer still streaming (state 0, after the last question) and the last footer take
     * their update in place, any other row is added; the welcome card gives way to the first row.
     */
    private fun showRow(item: ListItem) {
        val adapter = aiListAdapter ?: return
        if (item is AnswerItem) item.content?.let { item.contentSpanned = MarkdownHolder.markwon?.toMarkdown(AppUtils.renderMarkdown(it)) ?: SpannableStringBuilder(it) }
        val items = adapter.items
        // The welcome card sits alone in the list, so the first chat row clears the list.
        if (items.any { it is HomeWelcomeItem }) items.clear()
        val at = when {
            // Example: [Q, A(state 0)] with a new AnswerItem finds the answer at 1, which is after
            // the question at 0 and still in state 0, so it is replaced. A finished answer, or one
            // from before the last question, leads to a new row being added.
            item is AnswerItem -> items.indexOfLast { it is AnswerItem }.takeIf { it > items.indexOfLast { q -> q is QuestionItem } && (items[it] as AnswerItem).state == 0 }
            // Only a finished footer replaces the last footer; any other footer is appended.
            item is Footer && item.done == true -> items.indexOfLast { it is Footer }.takeIf { it >= 0 }
            else -> null
        }
        if (at != null) items[at] = item else items.add(item)
        adapter.notifyDataSetChanged()
        scheduleScrollToBottom()
    }

    /**
     * An answer's follow-ups (the recommended reading and the guessed questions, FetchAndMergeLambda) go after its
     * footer: before the next question if one came meanwhile (then without the guesses), else at the end.
     */
    private fun showSuggestions(payload: ChatGuessPayload) {
        // Nothing is shown if the anchor answer's footer is gone (for example after a new chat) or
        // if the payload is empty.
        val adapter = aiListAdapter ?: return
        val items = adapter.items
        // The footer's answerId is a String, so the anchor is compared by its text form.
        val footer = items.indexOfLast { it is Footer && it.answerId == payload.anchorAnswerId.toString() }
        if (footer < 0 || payload.items.isEmpty()) return
        // Example: [Q1, A1, F1, Q2, A2] anchored on F1 finds Q2 at 3. The follow-ups other than
        // guesses are inserted there, so they stay with the older answer.
        val next = (footer + 1 until items.size).firstOrNull { items[it] is QuestionItem || items[it] is AnswerItem }
        val shown = if (next != null) payload.items.filter { it !is GuessItem } else payload.items
        items.addAll(next ?: items.size, shown)
        adapter.notifyDataSetChanged()
        scheduleScrollToBottom()
    }

    /**
     * Clears the view model's session and history, then the input and attachments.
     */
    private fun startNewChat() {
        viewModel.resetChat(resetSession = true, clearHistory = true)
        resetChatUi()
    }

    /**
     * Allows at most four images and one PDF. The upload starts right after the row is inserted,
     * keyed by its index.
     */
    private fun addMedia(item: MediaItem) {
        val imageCount = mediaList.count { it.type == AttachmentType.IMAGE }
        val pdfCount = mediaList.count { it.type == AttachmentType.PDF }

        if (item.type == AttachmentType.IMAGE && imageCount >= 4) {
            context?.toast(getString(R.string.max_image_upload_limit, 4))
            return
        }

        if (item.type == AttachmentType.PDF && pdfCount >= 1) {
            context?.toast(getString(R.string.max_pdf_upload_limit, 1))
            return
        }

        mediaList.add(item)
        val newIndex = mediaList.size - 1
        mediaAdapter.notifyItemInserted(newIndex)
        binding.imageList.visibility = View.VISIBLE
        updateSendButtonState()
        context?.let { viewModel.handleItemAction(newIndex, item, it) }

    }

    /**
     * Posting delays the scroll until the pending layout pass has run. Nothing happens while the
     * user is scrolled away from the bottom.
     */
    private fun scheduleScrollToBottom() {
        if (canScrollToBottom) {
            _binding?.list?.post {
                scrollToBottom()
            }
        }
    }

    // Enums
    enum class MediaType { IMAGE, PDF }

    enum class UploadStatus { PENDING, UPLOADING, SUCCESS, FAILED }

    private fun refreshWelcomeCardIfVisible() {
        // Does nothing unless the fragment is resumed and visible, and only reloads when the
        // welcome card is in the list.
        if (!isResumed || isHidden) {
            return
        }
        val adapter = aiListAdapter ?: return
        val hasWelcomeCard = adapter.items.any { it is HomeWelcomeItem }
        if (hasWelcomeCard) {
            AppLogger.log(this, "HomeFragment", "refreshWelcomeCardIfVisible: re-fetching welcome/guess/recommend")
            viewModel.loadIndexGuess(false)
        }
    }

    /**
     * A reward card in the list resets the whole chat; otherwise only the welcome card is
     * refreshed.
     */
    fun removeRewardAndRestoreGuess() {
        val hasRewardItem = aiListAdapter?.items?.any { it is NewUserRewardItem } == true
        AppLogger.log(this,"HomeFragment","removeRewardAndRestoreGuess: hasRewardItem=$hasRewardItem")

        if (hasRewardItem) {
            AppLogger.log(this,"HomeFragment","removeRewardAndRestoreGuess: Executing preNewChat()")
            startNewChat()
        } else {
            AppLogger.log(this,"HomeFragment","removeRewardAndRestoreGuess: Skipped (No reward item)")
            refreshWelcomeCardIfVisible()
        }
    }

    /**
     * Only a selected patient with an id is fetched. Example: the same id again 500 ms later is
     * skipped, while a different id, or the same one after 800 ms or more, is fetched and restarts
     * the window.
     */
    private fun sendPatientInfoIfChanged() {
        val state = viewModel.uiState.value as? Patient ?: return
        val targetId = state.info.patientId ?: return

        val now = System.currentTimeMillis()
        val skipDebounce = lastPatientId != targetId || now - lastPatientClickTime >= PATIENT_CLICK_DEBOUNCE_MS
        if (!skipDebounce) return

        lastPatientId = targetId
        lastPatientClickTime = now

        viewModel.viewModelScope.launch { viewModel.loadPatientInfo(targetId) }
    }

    /**
     * Empties the input and the attachment strip, closes the panel and resets the selector icon.
     * The send button then hides, since there is no text and no attachment.
     */
    private fun resetChatUi() {
        val mBinding = binding
        mBinding.etAskQuestion.text = null
        mBinding.etAskQuestion.clearFocus()
        mediaList.clear()
        mediaAdapter.notifyDataSetChanged()

        mBinding.imageList.visibility = View.GONE
        mBinding.mediaPanel.visibility = View.GONE
        mBinding.mediaSelector.setImageResource(R.drawable.ic_bottom_media_selector_open)
        updateSendButtonState()
    }

    private fun setRecordingState(state: Int) {
        val mBinding = binding
        // Any state but 0 is idle: the input bar is shown and auto-scroll is allowed again. State 0
        // (answering, as the view model's startChat sets it) shows the answering bar with the stop button.
        if (state != 0) {
            canScrollToBottom=true
            mBinding.inputBar.visibility = View.VISIBLE
            mBinding.ivStopAnswer.visibility = View.GONE
            mBinding.recordingBar.visibility = View.INVISIBLE
        } else {
            mBinding.ivStopAnswer.visibility = View.VISIBLE
            mBinding.answeringBar.visibility = View.VISIBLE
            mBinding.inputBar.visibility = View.INVISIBLE
            mBinding.recordingBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Example: text with one PDF still uploading shows the send button but disables it at half
     * opacity. With no text and no attachments, the button is hidden.
     */
    private fun updateSendButtonState() {
        val mBinding = binding
        val hasText = mBinding.etAskQuestion.text.length > 0
        val hasImages = mediaList.isNotEmpty()
        val isAllSuccess = !hasImages || mediaList.all { it.status == UploadState.SUCCESS }
        
        if (!hasText && !hasImages) {
            // 1. No text input AND no images: Hide send button
            mBinding.send.visibility = View.GONE
        } else {
            // 2. Has text or images: Show send button
            mBinding.send.visibility = View.VISIBLE
            mBinding.mediaSelector.visible()
            if (isAllSuccess) {
                // 2.1 All images uploaded successfully: Enable send button
                mBinding.send.isEnabled = true
                mBinding.send.alpha = 1.0f
            } else {
                // 2.2 Some images are not successfully uploaded: Disable send button
                mBinding.send.isEnabled = false
                mBinding.send.alpha = 0.5f
            }
        }
        
        // The chat toggle button is checked exactly when the input has text.
        mBinding.ctvButton.isChecked = hasText
    }

    companion object {
        /**
         * Minimum gap between two fetches for the same patient in sendPatientInfoIfChanged.
         */
        private const val PATIENT_CLICK_DEBOUNCE_MS = 800L
    }

}
