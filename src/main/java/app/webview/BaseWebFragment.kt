package app.webview

import base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import webconfig.AccessibilityUtils
import actions.CancelCallAction
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import app.login.LoginEvent
import app.ui.listeners.SslBridgeWebViewClient
import app.ui.listeners.WebChromeChromeClient
import app.ui.listeners.WebViewJsBridge
import app.ui.listeners.WebPageHost
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.greenrobot.eventbus.ThreadMode

/**
 * WebView Fragment 抽象基类
 *
 * 每个需要WebView的Fragment只需要：
 * 1. 继承此类
 * 2. 实现 getUrl() 和 createWebView() 方法
 * 3. 在 onViewCreated 中调用 setupWebView()
 */
abstract class BaseWebFragment : BaseFragment() {

    // ========== WebView 组件 ==========

    /** WebView 实例 */
    var webView: BridgeWebView? = null
        protected set

    /** WebChromeClient 辅助类 */
    lateinit var webChromeHelper: WebPageHost

    /** 网络广播监听器（处理WebView内网络状态变化） */
    private var networkReceiver: WebViewJsBridge? = null

    // ========== 抽象方法（子类必须实现）==========

    /** 返回要加载的URL */
    abstract fun getUrl(): String

    /**
     * 创建 WebView
     *
     * @return 要使用的 WebView 实例
     */
    abstract fun createWebView(): BridgeWebView

    /**
     * 获取 ProgressBar（显示网页加载进度）
     *
     * 如果布局中没有progressBar，返回null即可。
     * 子类可根据布局自行决定是否使用。
     *
     * @return ProgressBar 实例，无进度条时返回null
     */
    open fun createProgressBar(): ProgressBar? = null

    // ========== WebView 配置（标准实现，子类不需要改）==========
    /**
     * 初始化 WebView 的标准流程。
     *
     * 调用时机：在子类的 onViewCreated() 中调用。
     *
     * 执行步骤：
     * 1. 调用 [createWebView] 获取 WebView（子类实现）
     * 2. 配置 WebSettings
     * 3. 设置 WebViewClient、WebChromeClient
     * 4. 注册网络状态监听
     */
    fun setupWebView() {
        // 为 false 时才在此处直接加载 [getUrl] 指定的页面
        val lazyLoad: Boolean? = true

        // The view is stored before any setup step runs, so onDestroyView can still tear it down
        // if a later step throws.
        val wv = createWebView().also { webView = it }

        // 关闭 over-scroll 效果
        wv.overScrollMode = View.OVER_SCROLL_NEVER

        // 设置接近不透明的 alpha
        wv.alpha = 0.99f

        // 通用 WebSettings 配置
        AccessibilityUtils.applyDefaultSettings(wv.settings)

        // 禁用 WebView 调试
        WebView.setWebContentsDebuggingEnabled(false)

        // requireContext() throws when the fragment is not attached. setupWebView also reads
        // viewLifecycleOwner, so call it only between onCreateView and onDestroyView.
        wv.webViewClient = SslBridgeWebViewClient(wv, requireContext())
        webChromeHelper = WebPageHost(requireActivity())

        val progressBar = createProgressBar()
        // With no progress bar, the first argument is null and no CancelCallAction is built.
        wv.webChromeClient = WebChromeChromeClient(
            progressBar?.let { CancelCallAction(6, it) },
            webChromeHelper,
            null,
        )

        // 网络状态监听
        networkReceiver = WebViewJsBridge(requireContext(), viewLifecycleOwner.lifecycleScope, wv)

        if (lazyLoad == false) {
            wv.loadUrl(getUrl())
        }
    }

    /**
     * WebView 清理
     *
     * - 注销网络广播监听
     * - stopLoading() - 停止加载
     * - loadDataWithBaseURL(null, "", ...) - 清空当前页面内容
     * - clearHistory() - 清理访问历史
     * - 从父布局移除后 destroy() 销毁 WebView
     */
    override fun onDestroyView() {
        // The receiver is unregistered only if it is flagged as registered and still held. An
        // exception from unregisterReceiver is ignored.
        networkReceiver?.let { receiverHelper ->
            if (receiverHelper.isRegistered) {
                val receiver = receiverHelper.receiver
                if (receiver != null) {
                    try {
                        receiverHelper.context.unregisterReceiver(receiver)
                    } catch (e: Exception) {
                        // 注销失败时忽略
                    }
                    // Both fields are cleared even after a failed unregister, so a second
                    // onDestroyView does not unregister again.
                    receiverHelper.receiver = null
                    receiverHelper.isRegistered = false
                }
            }
        }
        webView?.apply {
            // 停止网络请求、清空页面内容
            stopLoading()
            // Loads an empty page so the old content is dropped before the view is destroyed.
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            (parent as? ViewGroup)?.removeView(this)
            // The view is detached from its parent before destroy().
            destroy()
        }
        // Cleared so that events arriving after the view is gone find no WebView.
        webView = null
        super.onDestroyView()
    }

    // ========== EventBus（所有Fragment通用）==========

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription lasts from onCreate to onDestroy, which is longer than the view. Both
        // methods are final so subclasses cannot skip the register/unregister pair.
        EventBus.getDefault().register(this)
    }

    final override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /** 收到事件后刷新WebView页面 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: LoginEvent) {
        // webView is null before setupWebView and after onDestroyView, and then the event is
        // ignored.
        webView?.reload()
    }

}
