package ui.wrapper

import ai.dorravex.app.R
import app.callbacks.PatientListFragment
import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.NaviFragment
import ai.dorravex.app.ui.settings.SettingsFragment
import app.toolstab.ToolsTabFragment
import android.view.MenuItem
import app.helpers.UiHelpers
import app.helpers.AppUtils
import com.google.android.material.navigation.NavigationBarView
import navigation.FragmentSwitcher

/**
 * Multi-purpose wrapper: [kind] selects which of the implemented roles the
 * wrapped [value] serves. (Its step-runner role, kind 1, is ai.dorravex.app.flow.TypedWrapper.)
 */
open class TypedWrapper : NavigationBarView.OnItemSelectedListener {
    val kind: Int
    var value: Any? = null

    constructor(value2: Int, value: Any?) {
        this.kind = value2
        this.value = value
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        val browserFragment = this.value as NaviFragment
        // Returns true once the tab was switched, false when the selection is rejected
        when (menuItem.itemId) {
            // The tab indices 0 to 3 follow the order home, tools, case, settings.
            R.id.nav_chat -> {
                browserFragment.viewModel.tabIndex.set(0)
                FragmentSwitcher.show(browserFragment.childFragmentManager, "HomeFragment", HomeFragment::class.java)
                return true
            }
            R.id.nav_tools -> {
                // Tools and case need a login; without one the login screen opens, and with no
                // activity the method still returns false without switching.
                if (AppUtils.isLoggedIn()) {
                    browserFragment.viewModel.tabIndex.set(1)
                    FragmentSwitcher.show(browserFragment.childFragmentManager, "ToolsFragment", ToolsTabFragment::class.java)
                    return true
                }
                val mainActivity = browserFragment.activity
                if (mainActivity != null) {
                    UiHelpers.requireLogin(mainActivity)
                    return false
                }
            }
            R.id.nav_case -> {
                if (AppUtils.isLoggedIn()) {
                    browserFragment.viewModel.tabIndex.set(2)
                    FragmentSwitcher.show(browserFragment.childFragmentManager, "CaseFragment", PatientListFragment::class.java)
                    return true
                }
                val mainActivity2 = browserFragment.activity
                if (mainActivity2 != null) {
                    UiHelpers.requireLogin(mainActivity2)
                    return false
                }
            }
            R.id.nav_settings -> {
                browserFragment.viewModel.tabIndex.set(3)
                FragmentSwitcher.show(browserFragment.childFragmentManager, "SettingsFragment", SettingsFragment::class.java)
                return true
            }
        }
        return false
    }
}
