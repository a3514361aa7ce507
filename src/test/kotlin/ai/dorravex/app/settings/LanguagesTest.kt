package ai.dorravex.app.settings

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.consentGiven
import ai.dorravex.app.ui.settings.SettingsActivity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Languages (issue 13, job 5): opened from the Settings tab's language row; a pick is saved, applied and retitles the screen. */
@RunWith(RobolectricTestRunner::class)
class LanguagesTest {
    @After
    fun restoreLanguage() {
        MMKV.mmkvWithID("language").removeValueForKey("language")
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun pickingALanguageSavesAndAppliesItAndRetitlesTheScreen() {
        consentGiven()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.notification_item).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The shell's window leaves the screen, as when the new page covers it, so its endless frames stop.
        main.windowManager.removeViewImmediate(main.window.decorView)

        val screen = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun checked() = (0 until list.childCount).filter { list.getChildAt(it).findViewById<View>(R.id.iv_language_check).visibility == View.VISIBLE }
        assertEquals(listOf(1), checked())   // en-US, the device's language

        list.getChildAt(0).performClick()    // zh-CN
        repeat(20) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals("zh-CN", MMKV.mmkvWithID("language").decodeString("language"))
        assertEquals("zh-CN", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(listOf(0), checked())
        assertEquals("语言", screen.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
