/*
 * Fragment that shows a dashboard list fed by four LiveData streams of a fragment-scoped
 * DashboardViewModel, with pull-to-refresh and load-more, and shows or hides an agreement panel as
 * login state changes. It subscribes to EventBus from onCreate to onDestroy, so events can arrive
 * while no view exists; every handler reaches views through safe calls on binding, so it does
 * nothing when binding is null. onCreateView must set binding before onViewCreated runs, because
 * onViewCreated dereferences it with !!. onDestroyView clears it again.
 */
package ai.dorravex.app.ui.dashboard

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import agreement.LayoutAgreementBinding
import ai.dorravex.app.R
import analytics.AnalyticsManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.TokenData
import androidx.fragment.app.Fragment
import binding.FunctionBlock
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import titlebar.TitleBarBinding
import app.ui.dashboard.DashboardAdapter
import app.ui.dashboard.DashboardViewModel
import app.ui.dashboard.ResultCallback
import app.ui.dashboard.RefreshListener
import androidx.recyclerview.widget.DividerItemDecoration
import app.helpers.AppUtils
import app.login.AppEvent
import app.login.LoginEvent
import app.login.LogoutEvent
import org.greenrobot.eventbus.ThreadMode
import androidx.viewbinding.ViewBindings

class LiteReadFragment : Fragment() {

    /**
     * Non-null only from a successful onCreateView until onDestroyView; outside that window the
     * event handlers skip all view work.
     */
    var binding: FunctionBlock? = null
    val viewModel by viewModels<DashboardViewModel>()

    /**
     * LoginEvent hides the agreement panel and reloads everything; handlers are delivered on the
     * main thread because they change view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        ((binding?.agreement as LayoutAgreementBinding?)?.layout as LinearLayout?)?.visibility = View.GONE
        viewModel.refresh()
    }
    /**
     * TokenData also hides the panel but reloads only the patient count, not the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TokenData) {
        ((binding?.agreement as LayoutAgreementBinding?)?.layout as LinearLayout?)?.visibility = View.GONE
        viewModel.loadPatientCount()
    }
    /**
     * AppEvent and LogoutEvent both bring the agreement panel back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppEvent) {
        ((binding?.agreement as LayoutAgreementBinding?)?.layout as LinearLayout?)?.visibility = View.VISIBLE
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LogoutEvent) {
        ((binding?.agreement as LayoutAgreementBinding?)?.layout as LinearLayout?)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lives in onCreate, not onCreateView, so the subscription spans view
        // re-creation while the fragment stays in the back stack.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.function_block, container, false)
        // Look up each required child view; the first missing one is reported by its resource name
        var missingId = R.id.contact_us
        val contactUsView = ViewBindings.findChildViewById<View>(view, R.id.contact_us)
        if (contactUsView != null) {
            val contactUs = TitleBarBinding.bind(contactUsView)
            // missingId moves forward before each lookup, so it always names the view currently
            // being searched; for example, with progress_bar absent the exception names
            // R.id.progress_bar.
            missingId = R.id.layout_agreement
            val agreementView = ViewBindings.findChildViewById<View>(view, R.id.layout_agreement)
            if (agreementView != null) {
                val agreement = LayoutAgreementBinding(29, agreementView as LinearLayout)
                missingId = R.id.progress_bar
                val progressBar = ViewBindings.findChildViewById<View>(view, R.id.progress_bar) as ProgressBar?
                if (progressBar != null) {
                    missingId = R.id.recycler_view
                    val recyclerView = ViewBindings.findChildViewById<View>(view, R.id.recycler_view) as RecyclerView?
                    if (recyclerView != null) {
                        missingId = R.id.refresh_layout
                        val refreshLayout = ViewBindings.findChildViewById<View>(view, R.id.refresh_layout) as SmartRefreshLayout?
                        if (refreshLayout != null) {
                            // Assumes the inflated root is a ConstraintLayout; any other root type
                            // throws ClassCastException here.
                            val root = view as ConstraintLayout
                            binding = FunctionBlock(root, contactUs, agreement, progressBar, recyclerView, refreshLayout)
                            return root
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the id into its
        // package:type/name form for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration in onCreate; leaving it out would keep this fragment reachable
        // from the bus after destruction.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops references to the destroyed view hierarchy, since the fragment instance can
        // outlive its view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.let {
            // Sets the initial panel state from stored login state; later changes come through the
            // event handlers.
            val loggedIn = AppUtils.isLoggedIn()
            ((binding!!.agreement as LayoutAgreementBinding).layout as LinearLayout).visibility =
                if (loggedIn) View.GONE else View.VISIBLE
            binding!!.titleBar.tvTitle.text = getString(R.string.lite_read_title)
            binding!!.titleBar.ivBack.setOnClickListener {
            }
            ((binding!!.agreement as LayoutAgreementBinding).layout as LinearLayout).setOnClickListener {
            }
            val recyclerView = binding!!.recyclerView as RecyclerView
            recyclerView.run {
                // Null itemAnimator turns off item change animations when rows are updated.
                itemAnimator = null
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
                // Declares that adapter content changes do not change the RecyclerView's own size.
                setHasFixedSize(true)
                // The first adapter callback cancels the view model's pending call.
                adapter = DashboardAdapter({
                    viewModel.cancelCall()
                }, {
                })
            }
            // Observers are tied to viewLifecycleOwner, so they stop with the view and are not
            // stacked when the view is re-created.
            viewModel.bannerLiveData.observe(viewLifecycleOwner, { resource ->
                recyclerView.stopScroll()
                // ResultCallback mode 0 puts the banner at the top, or logs the failure.
                resource.let { upDataSource ->
                    (recyclerView.adapter as DashboardAdapter).run {
                        ResultCallback(recyclerView, this@LiteReadFragment, 0)(upDataSource)
                    }
                }
            })

            viewModel.patientCountLiveData.observe(viewLifecycleOwner, { resource ->
                resource.let { upDataSource ->
                    (recyclerView.adapter as DashboardAdapter).run {
                        // The integer passed to ResultCallback tells it which of the four streams
                        // delivered the result.
                        ResultCallback(recyclerView, this@LiteReadFragment, 1)(upDataSource)
                    }
                }
            })

            viewModel.liteReadLiveData.observe(viewLifecycleOwner, { resource ->
                resource.let { upDataSource ->
                    (recyclerView.adapter as DashboardAdapter).run {
                        ResultCallback(recyclerView, this@LiteReadFragment, 2)(upDataSource)
                    }
                }
            })

            viewModel.liteReadListLiveData.observe(viewLifecycleOwner, { resource ->
                resource.let { upDataSource ->
                    (recyclerView.adapter as DashboardAdapter).run {
                        ResultCallback(recyclerView, this@LiteReadFragment, 3)(upDataSource)
                    }
                }
            })
            (binding!!.refreshLayout as SmartRefreshLayout).setOnRefreshListener {
                // Pull-to-refresh reloads from the first page; load-more puts the next page below.
                viewModel.refresh()
            }
            (binding!!.refreshLayout as SmartRefreshLayout).setOnLoadMoreListener {
                // Load-more is delegated to a RefreshListener built around this fragment, which
                // receives the refresh layout.
                RefreshListener(this@LiteReadFragment).onRefresh(it)
            }
            // Initial load starts only after all four observers are registered.
            viewModel.refresh()
            // Reports the screen to AnalyticsManager, keyed on the title TextView.
            AnalyticsManager.trackView(
                binding!!.titleBar.tvTitle,
                300L
            ) {
            }
        }
    }

    companion object
}
