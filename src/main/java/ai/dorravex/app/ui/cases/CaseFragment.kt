/*
 * Shows a web page in a fragment built on BaseWebFragment, giving the base class its web view,
 * progress bar and page address. onCreateView inflates the layout, checks each required child in
 * turn, and keeps the red packet, progress bar and web view in a ToolsBinding until onDestroyView
 * clears it. onViewCreated then shows the red packet entry, wires its click, observes the view
 * model's user info and starts a fetch. A login event delivered on the main thread starts the same
 * fetch.
 */
package ai.dorravex.app.ui.cases

import ai.dorravex.app.R
import ai.dorravex.app.manager.NavigationClickListener
import ai.dorravex.app.manager.UserMessageItem
import ai.dorravex.app.ui.login.LoginEvent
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
import androidx.lifecycle.Observer
import base.BaseWebFragment
import binding.ToolsBinding
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.ViewLookup

class CaseFragment : BaseWebFragment() {
    private var binding: ToolsBinding? = null
    private val viewModel: CaseViewModel by viewModels()
    private var hasShownPage = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_case, container, false)
        // Every view of the layout must be present, otherwise the id of the first missing one is reported
        var id = R.id.cl_red_packet
        // id is reassigned just before each lookup, so when a lookup returns null, id still holds
        // that view's id for the message below. For example, a missing progress_bar leaves id at
        // R.id.progress_bar.
        val redCardPacket = ViewLookup.findChildViewById(id, rootView) as ConstraintLayout?
        if (redCardPacket != null) {
            id = R.id.iv_red_packet_icon
            // Only the presence of this view is checked; it is not kept in the binding.
            if ((ViewLookup.findChildViewById(id, rootView) as ImageView?) != null) {
                id = R.id.progress_bar
                val progressBar = ViewLookup.findChildViewById(id, rootView) as ProgressBar?
                if (progressBar != null) {
                    id = R.id.status_bar
                    if ((ViewLookup.findChildViewById(id, rootView) as StatusBarHeightView?) != null) {
                        id = R.id.tv_red_packet_text
                        if ((ViewLookup.findChildViewById(id, rootView) as TextView?) != null) {
                            id = R.id.tv_title
                            if ((ViewLookup.findChildViewById(id, rootView) as TextView?) != null) {
                                id = R.id.v_app_bar_container
                                if (ViewLookup.findChildViewById(id, rootView) != null) {
                                    id = R.id.webview
                                    val webView = ViewLookup.findChildViewById(id, rootView) as BridgeWebView?
                                    if (webView != null) {
                                        // The title, status bar, icon, text and app bar container
                                        // are only checked; the binding keeps the root, red
                                        // packet, progress bar and web view.
                                        binding = ToolsBinding(
                                            rootView = rootView as ConstraintLayout,
                                            redCardPacket = redCardPacket,
                                            progressBar = progressBar,
                                            webView = webView
                                        )
                                        return rootView
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the numeric id into
        // its full resource name for the message.
        val resourceName = rootView.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding drops the view references once the view is gone, so the getters
        // below throw if they are called after this point.
        binding = null
    }

    /**
     * EventBus calls this on the main thread, so the view model's fetch starts from the UI thread
     * after a login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: LoginEvent) {
        viewModel.fetchUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UserMessageItem) {
        throw NullPointerException()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupAppBar()
        // binding!! relies on onCreateView having returned normally before this point.
        binding!!.redCardPacket.visibility = View.VISIBLE
        binding!!.redCardPacket.setOnClickListener(NavigationClickListener(2, this@CaseFragment))
        viewModel.userInfo.observe(
            viewLifecycleOwner,
            Observer { _ ->
            }
        )
        // This runs on every view creation, so coming back to the fragment requests the user info
        // again.
        viewModel.fetchUserInfo()
    }

    override fun getUrl(): String? {
        return "https://cdnmini.example/aicase?type=dorravex#/patientlist"
    }

    /**
     * This throws if the base class asks for it before onCreateView or after onDestroyView.
     */
    override fun getProgressBar(): ProgressBar? {
        return binding!!.progressBar
    }

    override fun getWebView(): BridgeWebView {
        return binding!!.webView
    }
}
