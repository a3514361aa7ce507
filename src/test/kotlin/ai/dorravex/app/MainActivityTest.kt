package ai.dorravex.app

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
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
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.instance)
        assertNotNull(activity.findViewById(R.id.main_container))
    }
}
