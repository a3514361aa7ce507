/*
 * Hosts the tools web page in a fragment and opens it with an auth token when one is available.
 * onCreateView checks the inflated layout and keeps its views in binding, and onViewCreated shows
 * the red packet entry and subscribes to the view model's token and error states. It then starts
 * the user info request, after which the view model asks for the doctor auth token. Either outcome
 * hands startWeb a token or an empty string. The web getters read binding, so they work only
 * between onCreateView and onDestroyView.
 */
package ai.dorravex.app.ui.tools

import ai.dorravex.app.R
import ai.dorravex.app.manager.ManagerEvent
import ai.dorravex.app.ui.dashboard.LiveDataObserverWrapper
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
import com.github.lzyzsd.jsbridge.BridgeWebView
import databinding.ToolsBinding
import events.EventSubscriber
import java.net.URLEncoder
import org.greenrobot.eventbus.ThreadMode
import views.ViewLookup
import web.BaseWebFragment

class ToolsFragment : BaseWebFragment() {

    /**
     * Set by onCreateView and cleared by onDestroyView; the getters below dereference it with !!,
     * so they throw outside that span.
     */
    var binding: ToolsBinding? = null

    /**
     * Read by getUrl; while it is empty, the URL carries no auth parameter.
     */
    var authToken: String = ""

    private val viewModel: ToolsViewModel by viewModels()

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: LoginEvent) {
        // Reruns the user info and doctor auth chain after a login, so the observers set up in
        // onViewCreated get a fresh token or error.
        viewModel.fetchUserInfo()
    }

    @EventSubscriber(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ManagerEvent) {
        throw NullPointerException()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tools, container, false)
        // Every required child view must be present; the last id checked names the missing one
        var id = R.id.cl_red_packet
        val clRedPacket = ViewLookup.findChildView(id, view) as ConstraintLayout?
        if (clRedPacket != null) {
            id = R.id.iv_red_packet_icon
            if (ViewLookup.findChildView(id, view) as ImageView? != null) {
                id = R.id.progress_bar
                val progressBar = ViewLookup.findChildView(id, view) as ProgressBar?
                if (progressBar != null) {
                    id = R.id.status_bar
                    if (ViewLookup.findChildView(id, view) as StatusBarHeightView? != null) {
                        id = R.id.tv_red_packet_text
                        if (ViewLookup.findChildView(id, view) as TextView? != null) {
                            id = R.id.tv_title
                            if (ViewLookup.findChildView(id, view) as TextView? != null) {
                                id = R.id.v_app_bar_container
                                if (ViewLookup.findChildView(id, view) != null) {
                                    id = R.id.webview
                                    val webview = ViewLookup.findChildView(id, view) as BridgeWebView?
                                    if (webview != null) {
                                        // Assumes the layout root is a ConstraintLayout; any other
                                        // root type throws ClassCastException.
                                        val root = view as ConstraintLayout
                                        binding = ToolsBinding(root, clRedPacket, progressBar, webview)
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // At this point id holds the first lookup that returned null, so the message names that
        // view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the views with the view lifecycle while the fragment itself may live on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupViews()

        binding!!.clRedPacket.visibility = View.VISIBLE

        binding!!.clRedPacket.setOnClickListener(ToolsClickListener(this))

        // A fetched doctor auth token is passed to startWeb.
        viewModel.tokenState.observe(viewLifecycleOwner, LiveDataObserverWrapper(10) {
            startWeb(it)
        })

        // The error value is ignored; startWeb gets an empty string instead.
        viewModel.errorState.observe(viewLifecycleOwner, LiveDataObserverWrapper(10) {
            startWeb("")
        })

        viewModel.fetchUserInfo()
    }

    override fun getUrl(): String {
        return buildToolsUrl(authToken)
    }

    override fun getProgressBar(): ProgressBar {
        return binding!!.progressBar
    }

    override fun getWebView(): BridgeWebView {
        return binding!!.webview
    }

    companion object {
        internal fun buildToolsUrl(token: String): String {
            if (token.isEmpty()) {
                return "https://portal.example/#/tools/DoctorToolsIndex"
            } else {
                val encodeToken = URLEncoder.encode(token, "UTF-8")
                return "https://portal.example/?auth=${encodeToken}#/tools/DoctorToolsIndex"
            }
        }
    }
}
