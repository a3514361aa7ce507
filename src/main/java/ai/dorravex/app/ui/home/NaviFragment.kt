/*
 * Hosts the chat home screen: a bottom navigation bar, a start drawer that is locked shut and
 * opened only in code, and a content area driven by ChatViewModel. EventBus subscribers are
 * registered in onCreate and unregistered in onDestroy, so login, logout, tab and overlay events
 * can arrive while no view exists; that is why the handlers reach the view through binding?. only.
 * onViewCreated wires insets, LiveData observers, click listeners and the drawer list, then asks
 * for chat history. binding and loaded are cleared in onDestroyView, so each new view replays the
 * first-load reveal.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import databinding.ChatBinding
import app.ui.decor.ListSpacingDecoration
import app.dialog.AppNoticeManager
import app.dialog.ConsentCheckCoroutine
import app.ui.drawer.NaviDrawerListener
import app.helpers.AppUtils
import kotlinx.coroutines.launch
import app.login.AppEvent
import app.login.LoginEvent
import app.login.LogoutEvent
import login.ChatLoginExpiredEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.home.BooleanResult
import app.ui.home.ChatViewModel
import app.ui.home.DrawerMenuAdapter
import app.ui.home.FetchUserInfoLambda
import app.ui.home.NaviUiUpdater
import app.ui.home.NaviClickListener
import app.ui.home.NaviInsetsListener
import app.ui.home.PostCreatedEvent
import ui.wrapper.TypedWrapper
import com.tencent.mmkv.MMKV
import app.ui.ConfigurableCallbacks

class NaviFragment : BaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the !! uses in onViewCreated and its
     * listeners depend on that window.
     */
    var binding: ChatBinding? = null
    /**
     * Set by the first messages emission for the current view, so the loading and hint views are
     * hidden only once per view.
     */
    var loaded = false
    val viewModel: ChatViewModel by viewModels()
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BooleanResult) {
        setOverlayVisible(event.value)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SwitchTabEvent) {
        // Setting selectedItemId runs the item-selected listener from onViewCreated, so an
        // event-driven switch passes the same gate and content toggling as a tap.
        binding?.bottomNav?.selectedItemId=event.tabId
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LogoutEvent) {
        binding?.bottomNav?.selectedItemId=R.id.nav_chat
        setOverlayVisible(false)
        viewModel.loadChatHistory()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        binding?.bottomNav?.selectedItemId=R.id.nav_chat
        viewModel.loadChatHistory()
        // Runs in the view model's scope, so the fetch keeps going if the fragment's view is
        // destroyed.
        viewModel.viewModelScope.launch {
            FetchUserInfoLambda(viewModel)(this)
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AppEvent) {
        setOverlayVisible(false)
        viewModel.loadChatHistory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatLoginExpiredEvent) {
        viewModel.loadChatHistory()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here, not in onViewCreated, so events still arrive while the fragment sits on
        // the back stack without a view.
        EventBus.getDefault().register(this)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ChatBinding.inflate(inflater, container, false)
        // Locked closed, so swipes can't open the drawer; openDrawer from menuLayout still works
        // because lock mode doesn't block opening from code.
        binding!!.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // A null tint list keeps each icon's own colours instead of a single tint.
        binding!!.bottomNav.itemIconTintList=null
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Lets the next view created for this fragment run the first-messages reveal again.
        loaded = false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, in a scope not tied to this fragment's lifecycle.
        AppNoticeManager.scope.launch {
            ConsentCheckCoroutine().run()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setOverlayVisible(false)
        if (AppUtils.isLoggedIn()) {
            val userId = MMKV.mmkvWithID("token").decodeString("user_id", null)
            // Logged in but no stored user id yet: fetch the user info again
            if (userId.isNullOrEmpty()) {
                viewModel.viewModelScope.launch {
                    FetchUserInfoLambda(viewModel)(this)
                }
            }
        }
        // Stay visible until the first messages emission hides them.
        binding!!.loadingView.visibility=View.VISIBLE
        binding!!.hintLayout.visibility=View.VISIBLE
        binding!!.hintLayout.setOnClickListener {
            binding!!.overlay.isVisible=false
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.bottomNav, ConfigurableCallbacks(9))
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.content, NaviInsetsListener(this))
        // Gives contentLayout a bottom margin equal to the system bar inset, e.g. a 48 px
        // navigation bar gives bottomMargin 48; the insets are returned unchanged so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.contentLayout) { v, insets ->
            val innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin=innerPadding.bottom
            }
            insets
        }
        viewModel.statusView.observe(viewLifecycleOwner){status->
            binding!!.loadingView.isVisible=status
        }
        viewModel.messages.observe(viewLifecycleOwner) { NaviUiUpdater(this, 3)(it) }
        // Reacts only to the first emission after the view is created; later emissions return
        // early.
        viewModel.messages.observe(viewLifecycleOwner) {
            if (loaded){
                return@observe
            }
            loaded=true
            binding!!.actionButton.isVisible=true
            binding!!.loadingView.isVisible=false
            binding!!.hintLayout.isVisible=false
        }
        binding!!.drawerLayout.addDrawerListener(NaviDrawerListener(1, this))
        // The chat tab always shows content and hides actionButton, whatever the gate says.
        // Another tab hides content only when the gate accepts it; if it refuses, content stays
        // and the returned false leaves that item unselected. The drawer closes in both cases.
        binding!!.bottomNav.setOnItemSelectedListener {
            // The gate answers first: a refused tab (signed out) leaves Home's row as it was.
            val selected = TypedWrapper(0, this).onNavigationItemSelected(it)
            if (it.itemId==R.id.nav_chat){
                binding!!.contentLayout.isVisible=true
                binding!!.actionButton.visibility=View.GONE
            }else if (selected){
                binding!!.contentLayout.isVisible=false
            }
            binding!!.drawerLayout.closeDrawer(GravityCompat.START)
            selected
        }
        // Only on first creation; after a restore the bar keeps the selection it saved.
        if (savedInstanceState == null) {
            binding!!.bottomNav.selectedItemId = R.id.nav_chat
        }

        binding!!.menuLayout.setOnClickListener {
            binding!!.drawerLayout.openDrawer(GravityCompat.START)
        }

        binding!!.iconView.setOnClickListener {
            // Subscribers elsewhere react to the new chat; this screen only shows a toast and
            // closes the drawer.
            EventBus.getDefault().post(PostCreatedEvent())
            Toast.makeText(requireContext(), "New chat created", Toast.LENGTH_SHORT).show()
            binding!!.drawerLayout.closeDrawer(GravityCompat.START)
        }

        binding!!.optionLayout.setOnClickListener {
            Toast.makeText(requireContext(), "History cleared", Toast.LENGTH_SHORT).show()
            viewModel.setMessages()
            binding!!.drawerLayout.closeDrawer(GravityCompat.START)
        }
        binding!!.deepResearchView.setOnClickListener(NaviClickListener(this, 0))
        binding!!.settingsView.setOnClickListener(NaviClickListener(this, 1))
        binding!!.closeView.setOnClickListener(NaviClickListener(this, 2))

        // Shown by the first messages emission; tapping it calls setMessages, hides the button and
        // brings back contentLayout.
        binding!!.actionButton.setOnClickListener {
            viewModel.setMessages()
            binding!!.actionButton.visibility=View.GONE
            binding!!.contentLayout.isVisible=true
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding!!.navigationView, ConfigurableCallbacks(8))
        binding!!.recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(ListSpacingDecoration(context))
            // The first two callbacks go to NaviUiUpdater modes 0 and 1; the third handles the
            // no-history case with a toast and closes the drawer.
            adapter = DrawerMenuAdapter({
                NaviUiUpdater(this@NaviFragment, 0)(it)
            },{
                NaviUiUpdater(this@NaviFragment, 1)(it)
            },{
                Toast.makeText(requireContext(), "No History!", Toast.LENGTH_SHORT).show()
                binding!!.drawerLayout.closeDrawer(GravityCompat.START)
            })

        }

        // Called after every observer above is registered, so the loaded history reaches them.
        viewModel.loadChatHistory()
    }
    /**
     * Null-safe so event handlers can call it when there is no view; GONE rather than INVISIBLE
     * frees the overlay's layout space.
     */
    private fun setOverlayVisible(visible: Boolean) {
        binding?.apply {
            overlay.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

}
