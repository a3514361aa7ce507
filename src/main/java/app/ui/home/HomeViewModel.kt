/*
 * Backs the home chat screen: it starts streamed answers and reconnects them, loads the welcome
 * guesses and fetches an answer's references, and publishes results through MutableLiveData fields
 * and a shared flow. reload() is the reset path: it cancels running jobs and stream listeners,
 * starts a new chat window keyed by the current time in lastTimeWindow, and then either loads
 * server state first or refreshes at once. startChat() and reconnectChat() each start a
 * StatusPoller and bind a HomeStreamListener to the ChatStreamRegistry entry for lastTimeWindow.
 * startChat sets aiState to 0, cancelAll sets it to 1, and the reconnect paths act only while it
 * is 0. The companion holds helpers that turn history records and reference lists into display
 * items.
 */
package app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.ui.home.HomeViewModelUploadMedia
import ai.dorravex.app.ui.home.pollVoiceLevels
import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ai.dorravex.app.ui.home.generateBriefHistory
import api.DataResponse
import ai.dorravex.app.net.NetworkClient
import app.auth.LocaleUtils
import app.auth2.TokenManager
import app.dialog.AppNoticeManager
import app.helpers.AppUtils
import app.helpers.TimeZoneProvider
import app.net.sse.AiAnswerData
import app.net.sse.ChatStreamRegistry
import app.net.sse.ReconnectListener
import app.reference.ReferenceConfigRepository
import org.greenrobot.eventbus.EventBus
import app.util.ReferenceTypes
import ai.dorravex.app.utils.AppLogger
import com.aliyun.TigerTally.TigerTallyAPI
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.sse.EventSources
import org.json.JSONObject

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Key of the current chat window. reload sets it to the current time in milliseconds,
     * startChat sends it as chatWindow, and every ChatStreamRegistry lookup here uses its string
     * form, so changing it switches which stream entry this ViewModel talks to.
     */
    internal var lastTimeWindow = 0L
    /**
     * Counts reloads. startChat captures it for its delayed emitter, so a reload in between makes
     * the captured count and the current count differ.
     */
    internal var timeWindowCount = 0L
    /**
     * Times of the last accepted guess load and the last reconnect, compared against
     * guessDebounceMs and reconnectDebounceMs; zero lets the next call through.
     */
    private var lastGuessTime = 0L
    private var lastReconnectTime = 0L

    var chatId: String? = null
        internal set
    internal var fastGptChatId: String? = null
        internal set

    internal var pendingRequest: AiAnswerData? = null
    internal var chatJob: Job? = null
    private var loadJob: Job? = null
    private var detailJob: Job? = null
    internal var pendingTimestamp: Long = 0L
    internal var streamStartTime: Long = 0L
    internal var streamEndTime: Long = 0L
    private var guessJob: Job? = null
    internal var clearJob: Job? = null
    private var streamJob: Job? = null

    var darkMode = false
    internal var repository: DeepResearchSampleData? = null
    /**
     * OSS token cached by fetchOssToken, valid until ossTokenExpireAt (wall-clock milliseconds).
     */
    private var ossToken: OssTokenResponse? = null
    private var ossTokenExpireAt: Long = 0L

    val referencesState = MutableLiveData<List<RefsItem>>()
    val resetSignal = MutableLiveData<Result<Unit>>()
    val pendingState = MutableLiveData<ListItem>()
    val chatState = MutableLiveData<ListItem>()
    val relatedState = MutableLiveData<List<Any>>()
    val progressState = MutableLiveData<AnswerItem>()

    val themeState = MutableLiveData<Int>(2131886557)
    /**
     * The same LiveData instance as themeState, not a copy; homeState likewise is the very uiState
     * object.
     */
    private val themeState_assign = themeState

    val guessItems = MutableLiveData<List<Pair<Int, String>>>()

    val loadingState = MutableLiveData<Boolean>()
    val guessStatus = MutableLiveData<ChatGuessPayload>()
    val outputState = MutableLiveData<Int>()
    val toastState = MutableLiveData<Pair<Int, String>>()
    val navState = MutableLiveData<String>()
    /** The patient picker's pages: the first page (refresh) and the next ones (load more), as fetchPatientListInternal posts them. */
    /** The service-message card's data, as getServiceMsgDetailFlow loads it (null: no card). */
    internal val serviceMsgState = MutableLiveData<ServiceMsgInfo?>()
    /** One page of the patient picker: the first (isPrimary) into the refresh LiveData, the next ones into load-more. */
    /** The welcome card's three loads (indexGuessRetry): the guesses (tcm: the tcm-tagged ones), the welcome text, the recommended doc. */
    internal suspend fun getIndexGuess(tcm: Boolean) = FetchContentLambda(this, tcm)()
    internal suspend fun getIndexWelcome() = CachedFetchLambda(this)()
    internal suspend fun getRecommendDoc() = RemoteFetchLambda(this)()

    /** A selected patient's brief history, as the home screen asks for it: the request runs in viewModelScope. */
    fun generateBriefHistory(patientId: String) {
        viewModelScope.launch { generateBriefHistory(this, patientId) }
    }

    /** The selected patient's info response, as loadPatientInfo publishes it (failures too). */
    val patientInfoResult = MutableLiveData<Result<DataResponse<app.data.model.PatientInfoData>>>()
    internal val _patientListRefreshLiveData = MutableLiveData<Result<api.DataResponse<app.data.model.PatientListResponse>>>()
    internal val _patientListMoreLiveData = MutableLiveData<Result<api.DataResponse<app.data.model.PatientListResponse>>>()

    internal val eventBus = MutableSharedFlow<Pair<Int, MediaItem>>()
    val events = eventBus.asSharedFlow()

    internal val alertUrl = "https://api.example/medseekcn/alert"
    internal val serviceInfoUrl = "https://config.example/prd/dorravex_service_info"
    internal val alertCloseUrl = "https://api.example/medseekcn/alert/close"
    internal val feedbackUrl = "https://api.example/medseekcn/chat/experience-feedback"
    internal val guessUrl = "https://api.example/medseekcn/index/guess"
    internal val patientListUrl = "https://api.example/medseekcn/chat/patient/list"
    internal val welcomeUrl = "https://api.example/medseekcn/index/welcome"
    internal val docUrl = "https://api.example/medseekcn/index/doc"
    internal val sampleDataUrl = "https://config.example/prd/sampleData_dorraVex_CN"

    private val guessDebounceMs = 500L
    private val reconnectDebounceMs = 1500L

    // Only one reference request may fill the reference list at a time
    private val referenceLock = Mutex()

    val uiState = MutableLiveData<PatientUiState>(DefaultPatientUiState.DEFAULT)
    val homeState = uiState

    internal var phase: Int = 1
    internal var currentContent: String = ""
    private val refComparator = compareBy<RefsItem> { it.index }
    internal val references = mutableListOf<RefsItem>()
    /** The reference order, for the readable list builders (historyChatFlow, loadChatByPatient). */
    internal val refSorter: Comparator<RefsItem> get() = refComparator

    /**
     * Taken from the application object; construction fails with a cast error if the Application
     * is not MyApplication.
     */
    internal val apiClient: NetworkClient = (application as MyApplication).networkClient

    /** Sends an answer's feedback (ClickDispatcher 5): the checked options and the typed text. */
    suspend fun sendFeedback(chatId: Int, feedBack: String, otherContent: String) =
        submitFeedbackLambda(viewModelScope, this, chatId, feedBack, otherContent)

    /**
     * Set in a finally block after the first reload, so it becomes true even if that reload
     * throws. reload posts ResetEvent only once this is true, which keeps the construction-time
     * reload from posting one.
     */
    @Volatile
    var initialized: Boolean = false
        private set

    init {
        try {
            reload(true, true, true)
        } finally {
            initialized = true
        }
    }

    internal var pendingQuestion: String = ""
    internal var pendingAgentType: Int = 1
    internal var pendingFiles: List<FileItem> = emptyList()

    val stopState = MutableLiveData<Boolean>()
    val aiState = MutableLiveData<Int>().apply { value = 1 }

    /**
     * Stops all work tied to the current chat window. It must run before lastTimeWindow changes,
     * because the listeners it clears are found by the current window key; reload keeps that
     * order.
     */
    private fun cancelAll() {
        cancelStream()
        detailJob?.cancel()
        detailJob = null
        chatJob?.cancel()
        chatJob = null
        guessJob?.cancel()
        guessJob = null
        references.clear()
        ChatStreamRegistry.obtain(lastTimeWindow.toString())?.clearListeners()
        // aiState is not yet initialized while the init block runs reload()
        aiState?.value = 1
    }

    internal fun cancelStream() {
        streamJob?.cancel()
        streamJob = null
        streamStartTime = 0L
    }

    /**
     * Final step of a reload, run directly or after loadHomeState. showLoading loads the welcome
     * guesses, passing darkMode as triggerBtn, or else posts an empty guess list. autoPlay resets
     * uiState to the default state and signals the reset as a failed Result carrying a "Reset"
     * exception.
     */
    private fun applyRefresh(showLoading: Boolean, autoPlay: Boolean) {
        if (showLoading) {
            loadIndexGuess(darkMode)
        } else {
            guessItems.postValue(emptyList())
        }
        if (autoPlay) {
            uiState.value = DefaultPatientUiState.DEFAULT
            resetSignal.value = Result.failure(Exception("Reset"))
        }
    }

    /**
     * Order matters: the reset event, theme and notices come first, then cancelAll on the old
     * window, and only then a new lastTimeWindow, so old listeners are cleared under the old key.
     * Any earlier loadJob is cancelled on both branches, so two home-state loads never run at
     * once.
     */
    private fun reload(showLoading: Boolean, autoPlay: Boolean, postResetEvent: Boolean) {
        if (initialized) {
            EventBus.getDefault().post(ResetEvent(postResetEvent))
        }
        applyTheme()
        resetNotices()
        // Server state is fetched only on the first reload in this process
        val retainSession = SharedState.enabled
        SharedState.enabled = true
        cancelAll()
        timeWindowCount++
        lastTimeWindow = System.currentTimeMillis()
        AppLogger.logE("lastTimeWindow=$lastTimeWindow")
        // retainSession is false only when SharedState.enabled was false before this call;
        // logged-out users refresh at once either way.
        if (AppUtils.isLoggedIn() && !retainSession) {
            val onLoaded: () -> Unit = { applyRefresh(showLoading, autoPlay) }
            loadJob?.cancel()
            loadJob = viewModelScope.launch { loadHomeState(onLoaded) }
        } else {
            loadJob?.cancel()
            applyRefresh(showLoading, autoPlay)
        }
        // Both lists are emptied on every reload, whichever refresh path was taken, even while a
        // deferred load is still running.
        referencesState.value = emptyList()
        relatedState.value = emptyList()
    }

    private fun applyTheme() {
        // Picks one of two theme resources by darkMode; startChat calls this too, so a changed
        // darkMode takes effect when a chat starts.
        val themeRes = if (darkMode) 2131886560 else 2131886557
        themeState.postValue(themeRes)
    }

    fun getPatientId(): String? {
        val state = uiState.value
        // Null unless uiState holds a Patient; startChat and reconnectChat get the patient only
        // through this.
        return if (state is Patient) state.info.patientId else null
    }

    /**
     * Debounced: a call within guessDebounceMs of the last accepted one is dropped, so calls at
     * 1000 and 1300 ms leave only the first. An accepted call cancels the previous guess job and
     * posts a placeholder status (-1, no items) before indexGuessRetry runs.
     */
    fun loadIndexGuess(triggerBtn: Boolean) {
        val now = System.currentTimeMillis()
        if (now - lastGuessTime < guessDebounceMs) {
            AppLogger.logD("getIndexGuess 调用被防抖拦截，间隔过短")
            return
        }
        lastGuessTime = now
        guessJob?.cancel()
        guessStatus.value = ChatGuessPayload(-1, emptyList())
        guessJob = viewModelScope.launch { indexGuessRetry(this@HomeViewModel, triggerBtn) }
    }

    /** Clears the guess debounce, so the next loadIndexGuess runs (indexGuessRetry, after a failure). */
    internal fun resetGuessTime() { lastGuessTime = 0L }

    /**
     * Starts a streamed answer in the current window. It cancels the guess job and the previous
     * poller, records the question and files, sets aiState to 0, shows the question unless
     * hideQuestion is set, starts StatusPoller, re-binds a single HomeStreamListener and sends the
     * encoded ChatRequest through the registry's stream for lastTimeWindow.
     */
    fun startChat(
        question: String,
        extraContent: String,
        regenerate: Boolean,
        files: List<MediaItem>,
        agentType: Int,
        hideQuestion: Boolean = false,
        deepResearch: Int = 0,
        reportCount: Int = 0
    ) {
        val isDeepResearch = deepResearch == 1
        applyTheme()
        AppLogger.logI("HomeViewModel", "startChat called. lastTimeWindow: $lastTimeWindow")
        AppLogger.logI("HomeViewModel", "startChat stack trace: ${Log.getStackTraceString(Throwable())}")
        // Captured before the stream starts and passed to DelayedMessageEmitter; a later reload
        // increments timeWindowCount, so the two values then differ.
        val sessionCount = timeWindowCount
        guessJob?.cancel()
        EventBus.getDefault().post(ChatStartedEvent(isDeepResearch))
        cancelStream()
        pendingQuestion = question
        pendingAgentType = agentType
        // Files without a remote URL are sent with an empty string instead of null.
        pendingFiles = files.map { FileItem(it.name, it.remoteUrl.orEmpty()) }
        aiState.value = 0
        if (!hideQuestion) {
            pendingState.postValue(QuestionItem(pendingQuestion, pendingFiles, agentType))
        }
        streamStartTime = System.currentTimeMillis()
        streamJob = viewModelScope.launch { StatusPoller(this, this@HomeViewModel).poll() }
        streamEndTime = System.currentTimeMillis()
        // Listeners are cleared before one is added, so repeated startChat calls leave exactly one
        // HomeStreamListener on the stream, if the registry has an entry for this window.
        ChatStreamRegistry.obtain(lastTimeWindow.toString())?.clearListeners()
        ChatStreamRegistry.obtain(lastTimeWindow.toString())
            ?.addListener(HomeStreamListener(lastTimeWindow, this, false))

        // The fields first get neutral defaults and are then overwritten from the arguments, so
        // the agentType, deepResearch and files sent are the caller's, not the defaults.
        val request = ChatRequest()
        request.content = pendingQuestion
        request.chatWindow = lastTimeWindow
        request.timestamp = System.currentTimeMillis()
        request.userId = null
        request.extraContent = ""
        request.replyIndex = -1
        request.regenerate = 0
        request.agentType = 1
        request.files = emptyList()
        request.patientId = null
        request.patientName = null
        request.reportCount = 0
        request.deepResearch = 0
        AppNoticeManager.activeItemId = lastTimeWindow
        request.userId = AppUtils.getUserId()
        request.extraContent = extraContent
        request.regenerate = if (regenerate) 1 else 0
        request.agentType = agentType
        request.files = pendingFiles
        // A patient id and name are sent only while uiState is Patient; otherwise both
        // are null.
        request.patientId = getPatientId()
        request.patientName = (uiState.value as? Patient)?.info?.userName
        request.deepResearch = deepResearch
        // reportCount is sent only for deepResearch 1: deepResearch 2 with reportCount 3 sends 0.
        request.reportCount = if (isDeepResearch) reportCount else 0
        AppLogger.logI("okhttp.OkHttpClient", "-->sse: $request")
        // The request is encoded through apiClient.jsonCodec, and that encoded text is what gets
        // sent. The log line above shows the unencoded request.
        val body = apiClient.jsonCodec.encodeToString(ChatRequest.serializer(), request)
        AppLogger.logI("okhttp.OkHttpClient", "-->sse: $body")
        ChatStreamRegistry.obtain(lastTimeWindow.toString())?.start(body, lastTimeWindow.toString())
        viewModelScope.launch { DelayedMessageEmitter(sessionCount, this@HomeViewModel, isDeepResearch, reportCount, hideQuestion).emit() }
    }

    /**
     * Replaces the shared references list with the knowledge-search results for one answer. The
     * mutex serializes callers, and the cancellation checks before and after the optional delay
     * keep a cancelled request from clearing the list that a newer one fills. On success each item
     * is tagged with the answer id and display metadata. On failure the list is left empty, and a
     * cancellation is rethrown rather than logged.
     */
    suspend fun getReferences(request: AiAnswerData, delayMs: Long) {
        referenceLock.withLock {
            coroutineContext.ensureActive()
            if (delayMs > 0L) {
                delay(delayMs)
            }
            coroutineContext.ensureActive()
            references.clear()
            var baseUrl = "https://refs.example/ms-o"
            // Only deepResearch 2 swaps the path segment; any other value keeps the default base.
            if (request.deepResearch == 2) {
                baseUrl = baseUrl.replace("/ms-o", "/ms-tcm")
            }
            val url = baseUrl + "/" + request.gptChatId + "/" + request.gptResponseChatItemId + "/knowledgeSearch.json"
            val mode = if (request.deepResearch == 2) {
                "中医模式(ms-tcm, HTTP GET, 路径=gptChatId/gptResponseChatItemId/knowledgeSearch.json)"
            } else {
                "普通模式(ms-o, HTTP GET, 路径同上)"
            }
            AppLogger.logI(
                "getReferences",
                "请求文献: url=$url, 检索方式=$mode, agent=${request.agent}, deepResearch=${request.deepResearch}, answerId=${request.answerId}"
            )
            val result = apiClient.get(url, ListSerializer(RefsItem.serializer()))
            if (result.isSuccess) {
                for (item in result.getOrThrow()) {
                    AppLogger.logI(
                        "getReferences",
                        "文献条目: type=${item.type}, docId=${item.docId}, index=${item.index}, title=${item.title.take(30)}"
                    )
                    item.answerId = request.answerId.toString()
                    fillReferenceMeta(item)
                    references.add(item)
                }
            }
            result.exceptionOrNull()?.let { e ->
                if (e is CancellationException) throw e
                references.clear()
                AppLogger.logE("获取参考文献失败: ${e.message}")
            }
        }
    }

    /**
     * Closes only the registry entry keyed by the current lastTimeWindow, after detaching its
     * listeners.
     */
    override fun onCleared() {
        clearJob?.cancel()
        clearJob = null
        cancelStream()
        guessJob?.cancel()
        ChatStreamRegistry.obtain(lastTimeWindow.toString())?.clearListeners()
        ChatStreamRegistry.close(lastTimeWindow.toString())
    }

    /**
     * Builds the reference list shown under an answer. Types are first normalized to the
     * configured canonical name. Only items whose index is cited are kept, so null or empty
     * citedIndexes gives an empty list. Unknown types are dropped, entries with the same docId are
     * merged, and the result is sorted by index and renumbered from 1 in newIndex.
     */
    fun processRefsItems(items: List<RefsItem>, citedIndexes: List<Int>?): ArrayList<RefsItem> {
        val normalized = ArrayList<RefsItem>(items.size)
        for (item in items) {
            val canonicalType = ReferenceConfigRepository.findMatchingType(item.type)?.type
            normalized.add(
                if (canonicalType != null && canonicalType != item.type) item.copy(type = canonicalType) else item
            )
        }
        val cited = if (!citedIndexes.isNullOrEmpty()) {
            val indexSet = citedIndexes.toSet()
            normalized.filter { it.index in indexSet }
        } else {
            emptyList()
        }
        val known = cited.filter { item ->
            val isKnown = ReferenceTypes.of(item.type) != null
            if (!isKnown) {
                AppLogger.logW("processRefsItems", "过滤未知文献类型: type=${item.type}, index=${item.index}")
            }
            isKnown
        }
        // Entries sharing a docId are merged into one, keeping all their citation indexes
        val merged = LinkedHashMap<String, RefsItem>()
        // Example: cited items index 3 (docId A), 4 (no docId) and 5 (docId A) give an A entry
        // with index 3 and mergedIndexes [3, 5], plus a separate entry for 4. Sorted by index,
        // they get newIndex 1 and 2. A merged entry keeps the first item's own fields.
        known.forEachIndexed { position, item ->
            val docId = item.docId
            val index = item.index
            if (docId != null && docId.length > 0) {
                if (merged.containsKey(docId)) {
                    val existing = merged[docId]!!
                    val existingItems = existing.mergedItems
                    val existingIndexes = existing.mergedIndexes
                    merged[docId] = existing.copy(
                        mergedIndexes = if (existingIndexes.isEmpty()) listOf(existing.index, index) else existingIndexes + index,
                        mergedItems = if (existingItems.isEmpty()) listOf(existing, item) else existingItems + item
                    )
                } else {
                    merged[docId] = item.copy(mergedIndexes = listOf(index), mergedItems = listOf(item))
                }
            } else {
                // The position is part of the key, so items without a docId never collide, even
                // when they share an index.
                merged["single_${index}_$position"] = item.copy(mergedIndexes = listOf(index), mergedItems = listOf(item))
            }
        }
        val sorted = merged.values.toList().sortedWith(refComparator)
        val result = ArrayList<RefsItem>(sorted.size)
        sorted.forEachIndexed { i, item ->
            result.add(item.copy(newIndex = i + 1))
        }
        return result
    }

    /**
     * Reattaches to an answer the server is still generating. It restarts the status poller and
     * detaches the stream's old listener, connection and queued handler messages. It then resets
     * the stream and opens a new server-sent-events PUT with ReconnectListener. If the registry
     * has no entry for the current window, only the poller starts. It also stamps
     * lastReconnectTime, so direct calls debounce scheduleReconnectIfNeeded as well.
     */
    fun reconnectChat(chatId: String, fastGptChatId: String, initialContent: String) {
        AppLogger.logI("HomeViewModel", "reconnectChat called. chatId: $chatId")
        AppLogger.logI("HomeViewModel", "reconnectChat stack trace: ${Log.getStackTraceString(Throwable())}")
        lastReconnectTime = System.currentTimeMillis()
        this.chatId = chatId
        this.fastGptChatId = fastGptChatId
        cancelStream()
        streamStartTime = System.currentTimeMillis()
        streamJob = viewModelScope.launch { StatusPoller(this, this@HomeViewModel).poll() }
        streamEndTime = System.currentTimeMillis()
        val stream = ChatStreamRegistry.obtain(lastTimeWindow.toString())
        if (stream != null) {
            stream.clearListeners()
            stream.eventSource?.cancel()
            stream.eventSource = null
            stream.closed = true
            stream.mainHandler.removeCallbacksAndMessages(null)
            stream.addListener(HomeStreamListener(lastTimeWindow, this, true))

            val patientId = getPatientId()
            stream.eventSource?.cancel()
            stream.reset()
            // Seeding the builder with the text already shown lets the reconnected stream continue
            // from it; an empty string clears resumeText instead.
            if (initialContent.length > 0) {
                stream.answerBuilder.append(initialContent)
                stream.resumeText = initialContent
            } else {
                stream.resumeText = null
            }
            val json = Json { ignoreUnknownKeys = true }
            val url = "https://sse.example/mdsse/chat/reconnect/$chatId/$fastGptChatId"
            AppLogger.logI(stream, "okhttp.OkHttpClient", "-->url: $url")
            // The body holds patientId only when a patient is selected; otherwise it is the empty
            // JSON object {}.
            val params: MutableMap<String, String> = LinkedHashMap()
            if (!patientId.isNullOrEmpty()) {
                params["patientId"] = patientId
            }
            val body = JSONObject(params as Map<*, *>).toString()
            AppLogger.logI(stream, "okhttp.OkHttpClient", "-->sse: $body")
            val host = Uri.parse(url).host ?: ""
            val requestBody = body.toRequestBody("application/json".toMediaTypeOrNull())
            // The UTF-8 bytes of exactly this body are signed and sent as wToken, so the body must
            // not change after this line.
            val sign = TigerTallyAPI.vmpSign(1, body.toByteArray(Charsets.UTF_8))
            val builder = Request.Builder()
                .url(url)
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addHeader("wToken", sign!!)
                .addHeader("Host", host)
                .addHeader("language", LocaleUtils.getSavedLanguage())
                .addHeader("timezone", TimeZoneProvider.getTimeZoneId())
                .addHeader("from", "AndroidAPP")
                .addHeader("ms-version", "2.3.1")
            val oaid = MMKV.mmkvWithID("uuid").decodeString("oaid_md5", null)
            if (oaid != null) {
                builder.addHeader("oaid", oaid)
            }
            // Authorization is added only when a non-blank refresh token is stored.
            val refreshToken = TokenManager.getTokenStore().getString("refreshToken", null)
            if (!refreshToken.isNullOrBlank()) {
                builder.addHeader("Authorization", TokenManager.getAuthHeader())
            }
            val request = builder.put(requestBody).build()
            stream.eventSource = EventSources.createFactory(stream.httpClient)
                .newEventSource(request, ReconnectListener(stream, json, initialContent))
        }
    }

    /**
     * Reconnects only while aiState is 0 and at least reconnectDebounceMs has passed since the
     * last reconnect. After a reconnect at 10000 ms, a call at 11000 ms (1000 ms later) is skipped
     * and one at 11600 ms runs.
     */
    fun scheduleReconnectIfNeeded(
        chatId: String,
        fastGptChatId: String,
        initialContent: String,
        source: String
    ) {
        val state = aiState.value
        if (state != 0) {
            AppLogger.logI("HomeViewModel", "scheduleReconnectIfNeeded($source): aiState not 0, skip.")
            return
        }
        val now = System.currentTimeMillis()
        val deltaMs = now - lastReconnectTime
        if (deltaMs < reconnectDebounceMs) {
            AppLogger.logI("HomeViewModel", "scheduleReconnectIfNeeded($source): debounced (${deltaMs}ms), skip.")
            return
        }
        lastReconnectTime = now
        AppLogger.logI("HomeViewModel", "scheduleReconnectIfNeeded($source): reconnecting...")
        reconnectChat(chatId, fastGptChatId, initialContent)
    }

    /**
     * Back from the background while an answer streamed (aiState 0): its stream may have stalled meanwhile. The
     * server tells the answer's status (ChatStatusChecker): still answering reconnects the stream, ended finishes it.
     */
    fun checkAndReconnectIfStalled() {
        if (aiState.value != 0) return
        val listener = HomeStreamListener(lastTimeWindow, this, true)
        viewModelScope.launch { ChatStatusChecker(this, this@HomeViewModel, lastTimeWindow, listener).run() }
    }

    /**
     * Items already uploaded successfully are ignored; any other item is handed to
     * HomeViewModelUploadMedia in viewModelScope.
     */
    fun handleItemAction(index: Int, item: MediaItem, context: Context) {
        if (item.status == UploadState.SUCCESS) return
        viewModelScope.launch { HomeViewModelUploadMedia(this@HomeViewModel, index, item, context).run(this) }
    }

    // Read by ai.dorravex.app.ui.home.HomeFragment (the home screen that serves).
    val messages = MutableLiveData<List<ListItem>>()
    val historyMessages = MutableLiveData<List<ListItem>>()
    val chatError = MutableLiveData<Event<String>>()
    val uploadResult = MutableLiveData<Event<String>>()
    val feedbackResult = MutableLiveData<Event<String>>()
    val briefHistory = MutableLiveData<Event<String>>()
    val patientDetail = MutableLiveData<Event<String>>()
    val couponResult = MutableLiveData<Event<String>>()
    val voiceLevels = MutableLiveData<FloatArray>()
    var voicePeriodicJob: Job? = null

    /** Starts the voice waveform's levels (pollVoiceLevels) until voicePeriodicJob is cancelled. */
    fun startVoicePeriodicTask() {
        voicePeriodicJob?.cancel()
        voicePeriodicJob = viewModelScope.launch { pollVoiceLevels() }
    }

    /** A new chat: reload with the welcome guesses and the patient reset. */
    fun resetChat(resetSession: Boolean, clearHistory: Boolean) {
        // resetSession becomes showLoading and clearHistory becomes autoPlay in reload;
        // postResetEvent is always true here.
        reload(resetSession, clearHistory, true)
    }

    companion object {

        /**
         * Fills a deep-research AnswerItem from one history record. answerStatus 4 gives state 2,
         * 2 gives state 1, and any other value leaves state unchanged. Stage 1 marks a report with
         * citations. It counts as deep research only when status is 2, deepShowStatus is 1 and no
         * later record in items has sendTp 2 with deepResearch 1, so only the last such report
         * qualifies. Stage 99 shows references and numbers its schedule markers.
         */
        fun applyStreamData(
            home: HomeViewModel,
            msg: AnswerItem,
            isLast: Boolean,
            items: List<HistoryRecord>,
            index: Int,
            item: HistoryRecord
        ) {
            msg.deepResearch = 1
            val answerStatus = item.answerStatus
            val deepShowStatus = item.deepShowStatus
            if (answerStatus == 4) {
                msg.state = 2
            } else if (answerStatus == 2) {
                msg.state = 1
            }
            val stage = item.deepResearchStage
            val isReport = stage == 1
            val isSchedule = stage == 99
            if (isReport) {
                msg.hasCitation = true
            }
            msg.deepResearchStage = stage
            msg.isDeepResearch = isReport &&
                    answerStatus == 2 &&
                    deepShowStatus == 1 &&
                    (isLast || items.drop(index + 1).none { it.sendTp == 2 && it.deepResearch == 1 })
            msg.showReferences = isSchedule
            msg.showAgent = isSchedule && answerStatus == 2 && deepShowStatus == 4
            if (isSchedule) {
                var processed = msg.content
                if (!processed.isNullOrEmpty()) {
                    var scheduleIndex = 1
                    // Each marker, together with its surrounding newlines, becomes one numbered
                    // line: "a\n\n[NODE:SCHEDULE]\nb[NODE:SCHEDULE]" becomes
                    // "a\n[NODE:SCHEDULE]:source1\nb\n[NODE:SCHEDULE]:source2\n".
                    val pattern = "\\n*" + Regex.escape("[NODE:SCHEDULE]") + "\\n*"
                    processed = pattern.toRegex().replace(processed) {
                        object : () -> String {
                            override fun invoke(): String { val n = scheduleIndex++ ; return "\n[NODE:SCHEDULE]:source${n}\n" }
                        }()
                    }
                }
                msg.content = processed
                msg.userText = item.reportTitle
            }
        }

        /**
         * Returns "" when logged out and null on any failure, including a response with null data,
         * where the !! throws and is caught; cancellation is rethrown.
         */
        suspend fun fetchContentById(home: HomeViewModel, chatId: Int): String? {
            if (!AppUtils.isLoggedIn()) return ""
            return try {
                val url = "https://api.example/medseekcn/chat/getContentById?chatId=$chatId"
                val result = home.apiClient.get(url, DataResponse.serializer(GetContentByIdResponse.serializer()))
                val content = if (result.isSuccess) result.getOrThrow().data!!.content else null
                result.exceptionOrNull()?.let { e ->
                    AppLogger.logE(home, "recommend content request failed: ${e.message}")
                }
                content
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                AppLogger.logE(home, "recommend content error: ${e.message}")
                null
            }
        }

        /**
         * Returns null when the resolver yields no stream or the copy fails; the extension is pdf
         * for PDF attachments and jpg for every other type.
         */
        fun copyUriToTempFile(home: HomeViewModel, ctx: Context, uri: Uri, type: AttachmentType): File? {
            return try {
                val input = ctx.contentResolver.openInputStream(uri) ?: return null
                input.use {
                    val ext = if (type == AttachmentType.PDF) "pdf" else "jpg"
                    // Unique per copy: uploads picked together are copied at the same time.
                    val temp = File.createTempFile("upload_temp_", ".$ext", ctx.cacheDir)
                    FileOutputStream(temp).use { out -> input.copyTo(out) }
                    temp
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        /**
         * The token is cached per ViewModel for 3500 seconds after a successful fetch. A failed
         * fetch returns null and leaves the old cache fields as they were.
         */
        suspend fun fetchOssToken(home: HomeViewModel): OssTokenResponse? {
            val cached = home.ossToken
            if (cached != null && System.currentTimeMillis() < home.ossTokenExpireAt) {
                return cached
            }
            return try {
                val result = home.apiClient.get("https://api.example/medseekcn/oss/token", OssTokenResponse.serializer())
                result.getOrNull()?.let { token ->
                    home.ossToken = token
                    home.ossTokenExpireAt = System.currentTimeMillis() + 3500 * 1000L
                }
                result.exceptionOrNull()?.let { e -> AppLogger.logE(home, "getOssToken failed: ${e.message}") }
                result.getOrNull()
            } catch (e: Exception) {
                AppLogger.logE(home, "getOssToken error: ${e.message}")
                null
            }
        }

        /**
         * Malformed JSON yields an empty list instead of an error.
         */
        fun parseReferences(home: HomeViewModel, text: String): List<RefsItem> {
            return kotlin.runCatching {
                home.apiClient.jsonCodec.decodeFromString(ListSerializer(RefsItem.serializer()), text)
            }.getOrElse { e ->
                AppLogger.logW(home, "HomeViewModel", "解析参考文献失败，已忽略非法 reference: ${e.message}")
                emptyList()
            }
        }

        /**
         * Inserts a type header whenever an item's type differs from the previous item's, so input
         * should be grouped by type: types A, A, B, A give headers A, B, A. Items with a null type
         * each get their own empty header, because a null tracked type never compares equal. The
         * count covers items only, not headers.
         */
        fun groupReferences(refsItems: List<RefsItem>): RefsList {
            val items = arrayListOf<ListItem>()
            var current: String? = null
            var count = 0
            refsItems.forEach { item ->
                val type = item.type
                if (current?.equals(type) != true) {
                    items.add(RefsTypeHeader(type.orEmpty()))
                    current = type
                }
                items.add(item)
                count++
            }
            return RefsList(items, count)
        }

        /**
         * Resets the notice manager for a new chat window: it clears the active item, starts
         * polling, and clears the notices and the pending popup.
         */
        private fun resetNotices() {
            AppNoticeManager.activeItemId = 0L
            AppNoticeManager.startPolling()
            AppNoticeManager.notices.clear()
            AppNoticeManager.clearPendingPopup()
            AppNoticeManager.clearPendingPopup()
        }

        /**
         * Counts occurrences of "[citation:" only, so "x[citation:1][citation:2]" gives 2; null or
         * empty content gives 0.
         */
        fun countCitations(content: String?): Int {
            if (content.isNullOrEmpty()) return 0
            return "\\[citation:".toRegex().findAll(content).count()
        }

        /**
         * Copies display settings from the configured reference type into appExt. fieldMapping
         * maps each display slot to a field path that getReferenceField reads. grade falls back to
         * the grade field when it is unmapped, and openMode defaults to "auto".
         */
        private fun fillReferenceMeta(item: RefsItem) {
            val type = item.type
            val refType = ReferenceConfigRepository.findMatchingType(type)
            val fieldMapping = refType?.fieldMapping ?: emptyMap()
            val refExt = item.appExt
            refExt.template = refType?.template
            refExt.openMode = refType?.openMode ?: "auto"
            refExt.contentLabel = run {
                // Chinese locales use only the zh label; other locales prefer en and fall back to
                // zh; no label at all gives "".
                val lang = LocaleUtils.getSavedLanguage().lowercase()
                when {
                    lang.startsWith("zh") -> refType?.contentLabel?.zh
                    else -> refType?.contentLabel?.en ?: refType?.contentLabel?.zh
                } ?: ""
            }
            refExt.mainTitle = getReferenceField(item, fieldMapping["mainTitle"])
            refExt.middle = getReferenceField(item, fieldMapping["middle"])
            refExt.bottomLeft = getReferenceField(item, fieldMapping["bottomLeft"])
            refExt.bottomRight = getReferenceField(item, fieldMapping["bottomRight"])
            refExt.grade = getReferenceField(item, fieldMapping["grade"] ?: "grade")
        }

        /**
         * Unknown paths, a null path and null values all give "". publishDate prefers the
         * underscore variant of the metadata field over the space variant.
         */
        private fun getReferenceField(item: RefsItem, path: String?): String {
            if (path == null) return ""
            return when (path) {
                "title" -> item.title
                "dataSourceName" -> item.dataSourceName
                "authority" -> item.authority
                "year" -> item.year
                "grade" -> item.grade
                "metaData.journalName" -> item.metaData?.journalName
                "metaData.publishDate" -> item.metaData?.publishDateUnderscore ?: item.metaData?.publishDateSpace
                "metaData.author" -> item.metaData?.author
                "metaData.publisher" -> item.metaData?.publisher
                "metaData.chiefEditor" -> item.metaData?.chiefEditor
                "metaData.meetingName" -> item.metaData?.meetingName
                "metaData.speaker" -> item.metaData?.speaker
                "metaData.year" -> item.metaData?.year
                "metaData.grade" -> item.metaData?.grade
                "metaData.region" -> item.metaData?.region
                else -> null
            } ?: ""
        }
    }
}
