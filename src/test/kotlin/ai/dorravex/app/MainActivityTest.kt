/*
 * Checks under Robolectric that MainActivity, built through setup (create, start, resume), runs
 * with the environment's own application, inflates its container, and puts NaviFragment there with
 * a HomeFragment among that shell's child fragments.
 */
package ai.dorravex.app

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsFromTheManifestWithItsApplicationAndShowsItsLayout() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MyApplication.instance must be the very object Robolectric created, not a second
        // application.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.instance)
        assertNotNull(activity.findViewById(R.id.main_container))
        // The shell: NaviFragment in the container, with the home tab's screen in it.
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container)
        assertTrue(shell is ai.dorravex.app.ui.home.NaviFragment)
        assertTrue(shell!!.childFragmentManager.fragments.any { it is ai.dorravex.app.ui.home.HomeFragment })
    }
}
