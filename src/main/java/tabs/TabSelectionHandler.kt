/*
 * Handles tab selection in one of two modes chosen by kind. With 0, it moves a ViewPager2 to the
 * selected tab's page with smooth scrolling. With any other value, it treats target as a
 * LoginFragment and sets its header title to the email or phone label. Unselect and reselect do
 * nothing in either mode.
 */
package tabs

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.LoginFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

/**
 * target must match kind, a ViewPager2 for 0 and a LoginFragment otherwise, or the cast throws
 * ClassCastException.
 */
class TabSelectionHandler(
    val kind: Int,
    val target: Any) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        when (kind) {
            0 -> (target as ViewPager2).setCurrentItem(tab.position, true)
            else -> {
                val fragment = target as LoginFragment

                // Position 0 shows the email label and every other position shows the phone label.
                if (tab.position == 0) {
                    fragment.binding!!.header.tvTitle.text = fragment.getString(R.string.us_email_label)

                } else {
                    fragment.binding!!.header.tvTitle.text = fragment.getString(R.string.us_tel_number)

                }

            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        when (kind) {
            0 -> {
            }

            else -> {

            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        when (kind) {
            0 -> {
            }

            else -> {

            }
        }
    }


    private fun onTabStarted(tab: TabLayout.Tab) {
    }


    private fun onTabStopped(tab: TabLayout.Tab) {
    }
}
