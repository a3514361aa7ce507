/*
 * Helpers shared by the login screen tests. waitFor polls a condition, and between checks it moves
 * the main looper's clock on by 100 ms and sleeps 20 ms of real time. It fails after ten seconds
 * of wall-clock time. openSignUp starts a fresh LoginActivity, selects the second tab and waits
 * for the sign-up page under tag f1.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The login screens' tests share these: waiting on the main looper's clock, and the sign-up page as LoginActivity opens it. */

internal fun waitFor(what: String, cond: () -> Boolean) {
    // The deadline is measured in wall-clock time, so looper time moved on does not count toward
    // it.
    val end = System.currentTimeMillis() + 10_000
    while (!cond()) {
        // The condition is checked before any idling, so a condition that is already true returns
        // at once and leaves the looper untouched.
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
    }
}

internal fun openSignUp(): LoginFragment.SignUpFragment {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
    val login = host.childFragmentManager.primaryNavigationFragment as LoginFragment
    // Selecting tab 1 makes the pager create the sign-up page under tag f1.
    activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
    lateinit var page: LoginFragment.SignUpFragment
    waitFor("the sign-up page") { (login.childFragmentManager.findFragmentByTag("f1") as? LoginFragment.SignUpFragment)?.also { page = it }?.binding != null }
    return page
}
