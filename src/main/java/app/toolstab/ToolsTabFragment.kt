/*
 * Shows the tools web page in a bridge web view, with the user's auth token in the page URL once
 * one is known. The view model fetches user info when the view is created and after each login
 * event. Its result drives cache handling: the web cache is cleared only when a different
 * non-empty user id arrives, and the last seen id is persisted in MMKV. The login state observer
 * reloads the page with the token whenever it becomes non-empty. The binding exists only between
 * onCreateView and onDestroyView, so every binding access must stay inside that window.
 */
package app.toolstab

import ai.dorravex.app.widget.StatusBarHeightView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import api.DataResponse
import app.auth.DispatchingClickListener
import app.databinding.FragmentToolsTabBinding
import app.dialog.AppShowHideConfigManager
import ai.dorravex.app.dialog.DialogEvent
import app.helpers.WebCacheCleaner
import app.lambdas.SwitchFunction0
import ai.dorravex.app.utils.AppLogger
import androidx.viewbinding.ViewBindings
import app.login.LoginEvent
import app.webview.BaseWebFragment
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URLEncoder
import settings.UserInfo

class ToolsTabFragment : BaseWebFragment() {
    private var binding: FragmentToolsTabBinding? = null

    /**
     * Valid only after onCreateView has set the binding; called earlier or after onDestroyView,
     * the !! throws.
     */
    override fun createProgressBar(): ProgressBar = binding!!.progressBar

    override fun createWebView(): BridgeWebView = binding!!.webview

    /**
     * Until a token arrives, _url is empty and this yields the tools URL without the auth
     * parameter.
     */
    override fun getUrl(): String = buildToolsUrl(_url)
    internal var _url: String = ""

    internal val viewModel by viewModels<ToolsTabViewModel>()

    /**
     * Refetches user info after a login and posts the result, which re-runs the userInfo observer
     * set up in onViewCreated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: LoginEvent) {
        AppLogger.log(this, "clearAllWebViewCache---工具--登录获取用户信息")
        viewModel.viewModelScope.launch {
            val userInfo = viewModel.repository.get(
                viewModel.userInfoUrl,
                DataResponse.serializer(UserInfo.serializer())
            )
            viewModel._userInfo.value = userInfo
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DialogEvent) {
        throw NullPointerException()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492946, container, false)
        // Every required child view must be present, otherwise the missing id is reported
        var missingId = 2131296435
        val layout = ViewBindings.findChildViewById(view, 2131296435) as ConstraintLayout?
        if (layout != null) {
            missingId = 2131296631
            if (ViewBindings.findChildViewById(view, 2131296631) as ImageView? != null) {
                missingId = 2131296869
                val progressBar = ViewBindings.findChildViewById(view, 2131296869) as ProgressBar?
                if (progressBar != null) {
                    missingId = 2131296966
                    if (ViewBindings.findChildViewById(view, 2131296966) as StatusBarHeightView? != null) {
                        missingId = 2131297103
                        if (ViewBindings.findChildViewById(view, 2131297103) as TextView? != null) {
                            missingId = 2131297119
                            if (ViewBindings.findChildViewById(view, 2131297119) as TextView? != null) {
                                missingId = 2131297139
                                // This child is only checked for presence; it is not kept in the
                                // binding.
                                if (ViewBindings.findChildViewById<View>(view, 2131297139) != null) {
                                    missingId = 2131297163
                                    val webview = ViewBindings.findChildViewById(view, 2131297163) as BridgeWebView?
                                    if (webview != null) {
                                        val root = view as ConstraintLayout
                                        // The binding keeps only the root, the red packet
                                        // container, the progress bar and the web view; the other
                                        // checked children are not stored.
                                        binding = FragmentToolsTabBinding(root, layout, progressBar, webview)
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if the first lookup fails, missingId keeps its initial value and that
        // resource name goes into the exception.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        AppLogger.log(this, "clearAllWebViewCache---工具--onDestroyView")
        // Cleared so no view is held past the view's lifetime; the observers are tied to
        // viewLifecycleOwner and stop with it.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWebView()
        // The red packet container is visible only while the taskCenter flag is true, and the
        // observer below reapplies this on every config emission.
        binding!!.clRedPacket.visibility = if (!AppShowHideConfigManager.config.taskCenter) View.GONE else View.VISIBLE
        binding!!.clRedPacket.setOnClickListener(DispatchingClickListener(16, this))
        AppShowHideConfigManager.publicConfigLiveData.observe(viewLifecycleOwner) {
            binding!!.clRedPacket.visibility = if (!AppShowHideConfigManager.config.taskCenter) View.GONE else View.VISIBLE
        }
        // The initial empty value is ignored; a non-empty token becomes _url and reloads the page
        // with it as the auth parameter.
        viewModel.loginState.observe(viewLifecycleOwner) { s ->
            if (s.length > 0) {
                _url = s
                binding!!.webview.loadUrl(buildToolsUrl(s))
            }
        }
        // Example: stored id empty and current id "42" gives userChanged true, so the cache is
        // cleared and "42" is stored; a later "42" clears nothing. A null or empty current id
        // stores nothing and skips clearing.
        viewModel.userInfo.observe(viewLifecycleOwner) { result ->
            val currentUserId = result.getOrNull()?.data?.userId
            val lastUserId = MMKV.mmkvWithID("KeyNotClear").decodeString(
                "last_toolstab_visit_user_id", null
            ) ?: ""
            // The web cache is cleared when another user opens the tools tab
            val userChanged = !currentUserId.isNullOrEmpty() && currentUserId != lastUserId
            if (!currentUserId.isNullOrEmpty()) {
                if (userChanged) {
                    // The token store's user id is written only on a change, while the last-visit
                    // id is rewritten for any non-empty id.
                    val tokenStore = MMKV.mmkvWithID("token")
                    tokenStore.encode("user_id", currentUserId)
                }
                val keyNotClearStore = MMKV.mmkvWithID("KeyNotClear")
                keyNotClearStore.encode("last_toolstab_visit_user_id", currentUserId)
            }
            // Runs exactly once per emission: after the cache clear finishes, or immediately when
            // nothing is cleared.
            val afterInit = SwitchFunction0(16, this)

            if (userChanged) {
                AppLogger.log(this, "clearAllWebViewCache---工具--清除缓存")
                WebCacheCleaner.clearWebCacheForUser(binding!!.webview, currentUserId, { afterInit() })
            } else {
                AppLogger.log(this, "clearAllWebViewCache---工具--未 清除缓存")
                afterInit.invoke()
            }
        }
        // Initial user info fetch for this view; its result arrives through the same observer as
        // the login-triggered fetch.
        viewModel.viewModelScope.launch {
            val userInfo = viewModel.repository.get(
                viewModel.userInfoUrl,
                DataResponse.serializer(UserInfo.serializer())
            )
            viewModel._userInfo.value = userInfo
        }
    }

    companion object {
        /**
         * The token is URL-encoded into an auth query parameter placed before the fragment, so
         * "a=b" becomes "a%3Db"; an empty token omits the parameter.
         */
        fun buildToolsUrl(q: String): String {
            return if (q.isNotEmpty()) {
                "https://doctor.example/?auth=${URLEncoder.encode(q, "UTF-8")}#/tools/DoctorToolsIndex"
            } else {
                "https://doctor.example/#/tools/DoctorToolsIndex"
            }
        }
    }
}
