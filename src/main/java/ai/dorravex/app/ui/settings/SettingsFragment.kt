/*
 * Shows the settings screen and keeps its account section in step with the login state. The
 * fragment is registered on the default EventBus from onCreate to onDestroy, but the view binding
 * exists only from onCreateView to onDestroyView, so every event handler and hideContent first
 * return when the binding is null. A login event refetches user info and reveals the account
 * section. Logout and expired-login events, and resuming or unhiding while logged out, all go
 * through hideContent. Each row's clicks go to SettingsClickListener with its own integer code,
 * and the userInfo and logOffResult LiveData feed SettingsFragmentCallback with codes 1 and 2.
 */
package ai.dorravex.app.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import ai.dorravex.app.R
import databinding.SettingsBinding
import app.helpers.AppUtils
import locale.ElementKind
import ai.dorravex.app.ui.login.LoginExpiredEvent
import app.login.LoginEvent
import app.login.LogoutEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settings.SettingsClickListener
import settings.SettingsFragmentCallback
import settings.UserInfoViewModel

class SettingsFragment : Fragment() {
  /**
   * Non-null only between onCreateView and onDestroyView; code reached from events or callbacks
   * must check it before the `!!` uses.
   */
  internal var binding: SettingsBinding? = null

  internal val viewModel by viewModels<UserInfoViewModel>()

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: LoginEvent) {
    // Events can arrive while the fragment exists without a view, since bus registration spans the
    // whole fragment lifetime.
    if (binding == null) return
    viewModel.fetchUserInfo()
    binding!!.accountSection.visibility = if (AppUtils.isLoggedIn()) View.VISIBLE else View.GONE
    // Only the logged-in case sets the label here; when still logged out the text is left as it
    // was.
    if (AppUtils.isLoggedIn()) binding!!.logoutButton.text = getString(R.string.btn_log_out)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: LogoutEvent) {
    if (binding == null) return
    hideContent()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: LoginExpiredEvent) {
    if (binding == null) return
    hideContent()
  }

  override
  fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Paired with unregister in onDestroy; registering twice on the default bus would throw.
    EventBus.getDefault().register(this)
  }

  override
  fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
    // attachToRoot is false because the fragment manager adds the returned root to the container
    // itself.
    binding = SettingsBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroy() {
    super.onDestroy()
    EventBus.getDefault().unregister(this)
  }

  override
  fun onDestroyView() {
    super.onDestroyView()
    // Clearing it lets late events and hideContent see null and return instead of touching a dead
    // view.
    binding = null
  }

  override
  fun onHiddenChanged(hidden: Boolean) {
    // Acts only when the fragment becomes visible while logged out; becoming visible while logged
    // in changes nothing here.
    if (!hidden && !AppUtils.isLoggedIn()) hideContent()
  }

  override fun onResume() {
    super.onResume()
    if (!AppUtils.isLoggedIn()) hideContent()
  }

  override
  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    binding!!.accountSection.visibility = if (AppUtils.isLoggedIn()) View.VISIBLE else View.GONE
    binding!!.languageLabel.text = ElementKind.getLanguageName(resources)
    binding!!.versionLabel.text = "V 2.3.1"
    binding!!.supportItem.visibility =  View.VISIBLE
    binding!!.deleteAccountItem.visibility = View.VISIBLE
    binding!!.separator.visibility = View.VISIBLE
    binding!!.aboutItem.visibility =  View.VISIBLE
    if (!AppUtils.isLoggedIn()) binding!!.logoutButton.text = getString(R.string.btn_sign_in)
    // Each row gets the fragment and a distinct code; SettingsClickListener chooses the action
    // from that code.
    binding!!.logoutButton.setOnClickListener(SettingsClickListener(this, 0))
    binding!!.aboutItem.setOnClickListener(SettingsClickListener(this, 3))
    binding!!.supportItem.setOnClickListener(SettingsClickListener(this, 4))
    binding!!.helpItem.setOnClickListener(SettingsClickListener(this, 5))
    binding!!.feedbackItem.setOnClickListener(SettingsClickListener(this, 6))
    binding!!.termsItem.setOnClickListener(SettingsClickListener(this, 7))
    binding!!.privacyItem.setOnClickListener(SettingsClickListener(this, 8))
    binding!!.deleteAccountItem.setOnClickListener(SettingsClickListener(this, 9))
    binding!!.notificationItem.setOnClickListener(SettingsClickListener(this, 1))
    binding!!.backButton.setOnClickListener(SettingsClickListener(this, 2))
    // Observing with the view lifecycle owner stops delivery once the view is destroyed, so
    // callbacks don't outlive the binding.
    viewModel.userInfo.observe(
            getViewLifecycleOwner(),
          Observer(SettingsFragmentCallback(this,1))
            )
    viewModel.logOffResult.observe(
            getViewLifecycleOwner(), 
            Observer(SettingsFragmentCallback(this,2))
    )
    // Logged in loads user info for the observers above; logged out goes straight to the
    // signed-out layout.
    if (AppUtils.isLoggedIn()) viewModel.fetchUserInfo() else hideContent()
  }


  // Hides the account section and shows the sign-in label on the logout button.
  fun hideContent() {
    if (binding == null) return
    AppUtils.isLoggedIn()
    binding!!.accountSection.visibility = View.GONE
    binding!!.logoutButton.text = getString(R.string.btn_sign_in)
  }

  companion object
}
