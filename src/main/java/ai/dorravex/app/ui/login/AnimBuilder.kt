/*
 * Feeds ViewPager2 two fragments built fresh per request; any position other than 0 yields the
 * sign-up page, so the count must stay 2.
 */
package ai.dorravex.app.ui.login

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The login pager's pages: 0 email login, 1 sign-up. */
class AnimBuilder(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2
    override fun createFragment(position: Int): Fragment =
        if (position == 0) LoginFragment.EmailLoginFragment() else LoginFragment.SignUpFragment()
}
