/*
 * Hosts a JS-bridge WebView page whose URL, title and title-bar visibility come from intent
 * extras. onCreate builds the binding by hand and, for deep-research URLs, registers a blocker
 * with AppNoticeManager and starts its polling. It then configures the WebView clients and two JS
 * handlers before loading the URL. onResume and onPause pair EventBus registration with a
 * reading-time timer, and onDestroy reports that time, removes the blocker and the bridge
 * receiver, and tears down the WebView. EventBus handlers react to WeChat share, business-view and
 * login events, and reload the page after a general login.
 */
package ai.dorravex.app

import webconfig.AccessibilityUtils
import app.auth.LocaleActivity
import app.auth.JsBridgeHandler
import app.auth.WebTitleOrErrorCallback
import app.auth.WebActivityLauncher
import app.auth.WebActivityTask
import analytics.AnalyticsManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import app.ui.listeners.WebPageHost
import com.github.lzyzsd.jsbridge.BridgeWebView
import titlebar.TitleBarBinding
import databinding.MarkdownWebViewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.login.LoginEvent
import app.login.WeChatLoginEvent
import app.login.WeChatOpenBusinessViewEvent
import app.login.WeChatShareEvent
import com.github.lzyzsd.jsbridge.CallBackFunction
import app.navigation.NavigationCallback
import app.dialog.AppNoticeManager
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import provider.ProviderFactory
import com.tencent.mmkv.MMKV
import app.helpers.UiHelpers
import app.ui.home.AccountViewModel
import app.ui.listeners.WebChromeChromeClient
import app.ui.listeners.SslBridgeWebViewClient
import app.ui.listeners.WebViewJsBridge
import kotlin.math.roundToInt

class WebActivity : LocaleActivity() {

    /**
     * Assigned in onCreate; onDestroy checks isInitialized so that teardown does not throw if
     * onCreate failed before this was set.
     */
    lateinit var binding: MarkdownWebViewBinding

    companion object {
        // WebActivity.launch/start, as their callers name them, open the page through WebActivityLauncher:
        // pageTitle is the title, showTitleBar = !fullScreen unless given, recommendTitle goes as the random id.
        fun launch(
            context: Context,
            url: String?,
            pageTitle: String? = null,
            recommendId: String? = null,
            recommendTitle: String? = null,
            fullScreen: Boolean = false,
            showTitleBar: Boolean = !fullScreen,
            showBackButton: Boolean = true,
        ) = WebActivityLauncher.launch(context, url, pageTitle, recommendId, !showTitleBar, recommendTitle)

        /**
         * Forwards to launch with fullScreen left false, so only showTitleBar decides the
         * no-title-bar flag passed to the launcher.
         */
        fun start(context: Context, url: String?, pageTitle: String? = null, recommendId: String? = null, showTitleBar: Boolean = true) =
            launch(context, url, pageTitle, recommendId, showTitleBar = showTitleBar)
    }

    /**
     * Set in onResume and reset to 0 in onPause; 0 means no reading interval is open.
     */
    var startTime: Long = 0
    /**
     * Milliseconds summed over resume/pause cycles, e.g. visits of 12,000 ms and 3,400 ms give
     * 15,400.
     */
    var accumulatedDuration: Long = 0
    lateinit var redPacketViewModel: AccountViewModel
    /**
     * The WeChatLoginEvent handler acts only while this is true; its failure branch answers
     * jsCallback with "{}" and clears the flag.
     */
    var awaitingCallback = false
    var jsCallback: CallBackFunction? = null
    var pendingUrl: String? = null
    var loadState = 0
    var errorCount = 0
    /**
     * Keeps the exact blocker instance added to AppNoticeManager.blockers, so onDestroy removes
     * that same instance.
     */
    var pendingCondition: ProviderFactory? = null
    lateinit var webChromeHelper: WebPageHost
    var receiverHelper: WebViewJsBridge? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key joins the default-key prefix with the class's qualified name, so this activity's
        // ViewModelStore returns the same AccountViewModel across recreations.
        val viewModelProvider = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory, defaultViewModelCreationExtras)
        val modelClass = AccountViewModel::class
        val qualifiedName = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        redPacketViewModel = viewModelProvider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:$qualifiedName", modelClass.java) as AccountViewModel

        // 加载布局并查找标题栏与 WebView
        val root = layoutInflater.inflate(2131493088, null, false)
        // findChildViewById returns null when the ID is absent, so a layout without the title bar
        // or WebView fails here, naming the resource.
        val titleBarView = ViewBindings.findChildViewById<View>(root, 2131296351)
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131296351)))
        val titleBar = TitleBarBinding.bind(titleBarView)
        val webview = ViewBindings.findChildViewById<View>(root, 2131297163) as BridgeWebView?
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(2131297163)))
        // The inflated root must be a LinearLayout, or this cast throws.
        val layout = root as LinearLayout
        binding = MarkdownWebViewBinding(layout, titleBar, webview)
        setContentView(layout)

        // Defaults to false, so the title bar stays visible when the extra is missing.
        val hideTitleBar = intent.getBooleanExtra("KEY_NO_TITLE_BAR", false)
        binding.titleBar.root.visibility = if (hideTitleBar) View.GONE else View.VISIBLE

        // 解析 URL，判断是否为 DeepResearch 页面
        val rawUrl = intent.getStringExtra("KEY_URL")?.takeIf { it.isNotBlank() }

        // A missing or blank URL skips this block, and a parse failure is swallowed by
        // runCatching.
        rawUrl?.let { url ->
            runCatching { Uri.parse(url) }.getOrNull()?.let { parsed ->
                val path = parsed.path.orEmpty()
                val fragment = parsed.fragment.orEmpty()
                val fragPath = fragment.substringBefore("?")
                if (path.contains("/deepResearchResultList") || path.contains("/deepResearchDetail") ||
                    fragPath.contains("/deepResearchResultList") || fragPath.contains("/deepResearchDetail")
                ) {
                    pendingCondition = ProviderFactory(4).also {
                        AppNoticeManager.blockers.addIfAbsent(it)
                    }
                    AppNoticeManager.noticeVisible = 0
                    AppNoticeManager.reportDoneText = "报告已完成"
                    AppNoticeManager.startPolling()
                }
            }
        }


        // 解析 Intent
        val title = intent.getStringExtra("KEY_TITLE")
        val url = intent.getStringExtra("KEY_URL")
        

        // 设置标题与返回按钮
        binding.titleBar.tvTitle.text = title

        // The back icon walks WebView history first and closes the activity only when there is
        // none.
        binding.titleBar.ivBack.setOnClickListener { goBackOrFinish() }

        // 设置WebView
        webview.overScrollMode = WebView.OVER_SCROLL_NEVER
        webview.alpha = 0.99f
        val settings: WebSettings = webview.settings
        AccessibilityUtils.applyDefaultSettings(settings)
        // This is a static WebView setting, so it applies to every WebView in the process, not
        // just this one.
        WebView.setWebContentsDebuggingEnabled(false)

        // 设置 WebViewClient
        webview.webViewClient = SslBridgeWebViewClient(webview, this)


        webChromeHelper = WebPageHost(this)
        webview.webChromeClient = WebChromeChromeClient(null, webChromeHelper, WebTitleOrErrorCallback(this, 0))
        // 初始化 receiverHelper
        receiverHelper = WebViewJsBridge(this, lifecycleScope, webview)

        // 注册 JS 方法：goBack
        webview.registerHandler("goBack", JsBridgeHandler(this, 0))

        // 注册 JS 方法：CashDorravexOut
        webview.registerHandler("CashDorravexOut", JsBridgeHandler(this, 1))



        url?.let { webview.loadUrl(it) }
    }



    fun goBackOrFinish() {
        val webview = binding.webview as BridgeWebView
        if (webview.canGoBack()) {
            (binding.webview as BridgeWebView).goBack()
        } else {
            finish()
        }
    }


    /**
     * Returning true marks the press as handled after passing it to the dispatcher.
     */
    override fun handleBackPress(): Boolean {
        // 返回键交由 onBackPressedDispatcher 处理
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this removal, the blocker would stay in the shared list after the page closes.
        pendingCondition?.let {
            AppNoticeManager.blockers.remove(it)
            pendingCondition = null
        }
        val recommendId = intent.getStringExtra("KEY_RECOMMEND_ID")
        val randomId = intent.getStringExtra("KEY_RANDOM_ID")
        
        // The event is sent only for recommended pages. onPause has already added the last
        // interval, and seconds are rounded: 15,400 ms gives "15" and 15,500 ms gives "16".
        if (!recommendId.isNullOrEmpty()) {
            val eventData = mapOf(
                "click_target" to recommendId,
                "read_duration" to (accumulatedDuration / 1000.0).roundToInt().toString(),
                "randomId" to (randomId ?: "")
            )
            AnalyticsManager.trackEvent("MedAppDocPageView", eventData)

        }
        // 注销 receiverHelper 持有的 receiver，避免泄漏
        receiverHelper?.let { h ->
            if (h.isRegistered) {
                // Unregister errors are ignored, and the fields are cleared so that a later pass
                // does not unregister again.
                h.receiver?.let { receiver ->
                    try { h.context.unregisterReceiver(receiver) } catch (e: Exception) {}
                    h.receiver = null
                    h.isRegistered = false
                }
            }
        }
       

        try {
            if (::binding.isInitialized) {
                val webview = binding.webview as BridgeWebView
                // The WebView is emptied and its history cleared, then it is detached from its
                // parent before destroy(). Any exception is only printed, so activity teardown
                // continues.
                webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                webview.clearHistory()
                webview.parent.let {
                    (it as? ViewGroup)?.removeView(webview)
                }
                webview.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Sticky events posted while the activity was paused are delivered on re-registration in
     * onResume. Removing them prevents a second delivery on the next resume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatShareEvent) {
        // 消费后移除粘性事件
        EventBus.getDefault().removeStickyEvent(event);
        if (!event.success) {
            UiHelpers.showToast(this, getString(R.string.wechat_share_failed, event.message));
        }
    }
    override fun onPause() {
        super.onPause()
        // 取消 EventBus 订阅
        val eventBus = EventBus.getDefault()
        // Registration is paired with onResume, so events arrive only while the page is in the
        // foreground. The check avoids a double register or unregister.
        val registered = synchronized(eventBus) { eventBus.isRegistered(this) }
        if (registered) {
            EventBus.getDefault().unregister(this)
        }
        
        // 暂停时累计停留时间
        if (startTime > 0) {
            // Closes the interval opened in onResume; the check skips pauses with no matching
            // resume.
            accumulatedDuration += System.currentTimeMillis() - startTime
            startTime = 0
        }
    }

    override fun onResume() {
        super.onResume()
        // 重新注册 EventBus 订阅
        val eventBus = EventBus.getDefault()
        val registered = synchronized(eventBus) { eventBus.isRegistered(this) }
        if (!registered) {
            EventBus.getDefault().register(this)
        }
        
        // 记录恢复时的时间戳
        startTime = System.currentTimeMillis()
    }

    /**
     * 接收微信 openBusinessView 回调事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatOpenBusinessViewEvent) {
        EventBus.getDefault().removeStickyEvent(event);
        // extMsg must be a JSON object with a string "result". Otherwise JSONObject or getString
        // throws, and nothing here catches it.
        event.extMsg?.let { data ->
            val jsonObject = JSONObject(data)
            val bridgeObj = JSONObject()
            val param = JSONObject()
            param.put("result", jsonObject.getString("result"))
            bridgeObj.put("param", param)
            // For extMsg {"result":"ok"} the bridge payload is {"param":{"result":"ok"}}.
            // NavigationCallback receives that payload together with the verification outcome.
            redPacketViewModel.verifyAccountBinding(jsonObject.getString("result")) { NavigationCallback(2,  this, bridgeObj)(it) }
        }
    }

    /**
     * 接收微信登录事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        val code = event.code
        if (awaitingCallback) {
            if (code != null) {
                // The value is read from the "uuid" MMKV store and may be null when it was never
                // saved.
                val oaid = MMKV.mmkvWithID("uuid").decodeString("oaid_md5", null)
                redPacketViewModel.loginWithCode(oaid, code, WebActivityTask(this, 1), WebTitleOrErrorCallback(this, 1))
            } else {
                UiHelpers.showToast(this, event.errorMsg.toString())
                jsCallback?.onCallBack("{}")
                awaitingCallback = false
            }
        }
    }

    /**
     * 接收登录事件后刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        (binding.webview as BridgeWebView).reload()
    }

}
