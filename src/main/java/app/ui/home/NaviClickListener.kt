/*
 * Handles clicks in the navigation drawer on an action code fixed at construction; most codes
 * close the drawer through the fragment's binding, and some then open a screen or post an event.
 * Codes 3 and above behave alike, closing the drawer and posting a PostCreatedEvent on the default
 * EventBus.
 */
package app.ui.home

import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.home.NaviFragment
import settings.SettingsLauncher
import android.view.View
import app.helpers.AppUtils
import app.helpers.UiHelpers
import org.greenrobot.eventbus.EventBus

class NaviClickListener(
    private val fragment: NaviFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val isLogin = AppUtils.isLoggedIn()
                // A logged-out user gets the login prompt and the drawer stays open; if the
                // fragment has no activity, no prompt is shown but the click still ends here.
                if (!isLogin) {
                    fragment.activity?.let { activity ->
                        UiHelpers.requireLogin(
                            activity
                        )
                    }
                    return
                }
                val context = fragment.binding!!.contentLayout.context
                WebActivity.launch(
                    context,
                    "https://h5.example/#/deepResearchResultList",
                    showTitleBar = false
                )
                // The drawer closes only after the web page is launched, so a logged-out click
                // never closes it.
                fragment.binding!!.drawerLayout.close()
            }

            1 -> {
                fragment.binding!!.drawerLayout.close()
                SettingsLauncher.start(fragment.requireContext(), 2131296449)
            }

            2 -> {
                fragment.binding!!.drawerLayout.close();
            }

            3 -> {
                fragment.binding!!.drawerLayout.close();
                EventBus.getDefault().post(PostCreatedEvent());
            }

            else -> {
                fragment.binding!!.drawerLayout.close();
                EventBus.getDefault().post(PostCreatedEvent());
            }

        }
    }
}
