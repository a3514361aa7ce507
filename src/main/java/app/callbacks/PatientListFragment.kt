/*
 * Hosts a web page in a bridge web view and links the login button and page loading to a shared
 * user-info request. onCreateView inflates the binding that the base class reads through
 * createWebView and createProgressBar. Those calls therefore only work between inflation and
 * onDestroyView, which nulls the binding. onViewCreated sets up the web view and applies the
 * taskCenter flag to loginLayout, both now and on each later config change. It also hands every
 * user-info result to CacheClearAction. A LoginEvent on the main thread asks for user info again,
 * and that result comes back through the same observer.
 */
package app.callbacks

import app.dialog.AppShowHideConfigManager
import ai.dorravex.app.dialog.DialogEvent
import app.helpers.AppUtils
import app.auth.DispatchingClickListener
import app.login.LoginEvent
import app.webview.BaseWebFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.viewModels
import com.github.lzyzsd.jsbridge.BridgeWebView
import databinding.PatientListBinding
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ai.dorravex.app.utils.AppLogger

class PatientListFragment: BaseWebFragment() {
    
    /**
     * Scoped to the fragment rather than its view, so the view model and its last result outlive a
     * view being destroyed and recreated.
     */
    private val viewModel: UserInfoViewModel by viewModels()
    internal var binding: PatientListBinding? = null
    internal var isLoaded = false
 
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: LoginEvent) {
        AppLogger.debug(this, "clearAllWebViewCache---病例--登录获取用户信息")
        viewModel.getUserInfo()
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: DialogEvent) {
        // Not supported by this screen
        throw NullPointerException()
    }
    
    companion object {}
    
    
    override fun getUrl(): String {
        val websiteUrl= "https://cdnmini.casehub.example/aicase?type=caseapp#/patientlist"
        return websiteUrl
    }
    
    override fun createWebView(): BridgeWebView {
        return binding!!.webview
    }
    
    override fun createProgressBar(): ProgressBar {
        return binding!!.progressBar
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 使用 ViewBinding 加载布局
        binding = PatientListBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        AppLogger.debug(this, "clearAllWebViewCache---病例--OnDestroyView")
        // Drops the reference to the released views; code that can run later, such as the config
        // observer, reaches them through binding? instead.
        binding = null
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupWebView()
        
        // 根据配置控制按钮的显示/隐藏
        binding!!.let { bind ->
            val passwordRegex = AppUtils.passwordRegex
            val config = AppShowHideConfigManager.config
            bind.loginLayout.visibility =if (config.taskCenter) View.VISIBLE else View.GONE
            bind.loginLayout.setOnClickListener(
                DispatchingClickListener(4, this)
            )
        }
        // 监听配置变化
        AppShowHideConfigManager.publicConfigLiveData.observe(viewLifecycleOwner) { newConfig ->
            binding?.loginLayout?.visibility = if (newConfig.taskCenter) View.VISIBLE else View.GONE
        }
        
        // 订阅 userInfo 变化
        viewModel.userInfo.observe(viewLifecycleOwner) { result ->
                // 用户切换时清除 WebView 缓存，然后加载页面
                CacheClearAction(this, 1).invoke(result)
            
        }
        
        // The answer arrives through userInfo, which is already observed above, so it leads to
        // CacheClearAction.
        viewModel.getUserInfo() // 发起请求
    }
    
    
}
