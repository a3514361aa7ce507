package ai.dorravex.app.settings

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.consentGiven
import ai.dorravex.app.ui.settings.SettingsActivity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppLocalesMetadataHolderService
import androidx.core.os.LocaleListCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Languages: opened from the Settings tab's language row; a pick is saved, applied and retitles the screen, unless the mode forbids it. */
@RunWith(RobolectricTestRunner::class)
class LanguagesTest {
    private var shell: ActivityController<MainActivity>? = null

    @After
    fun restoreLanguage() {
        shell?.pause()?.stop()?.destroy()
        MMKV.mmkvWithID("language").removeValueForKey("language")
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    /** Languages as SettingsActivity shows it for [intent]: its list laid out, and the rows that are checked. */
    private class Languages(intent: Intent) {
        val screen: SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val list: RecyclerView = screen.findViewById(R.id.recycler_view)
        fun checked(): List<Int> {
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).filter { list.getChildAt(it).findViewById<View>(R.id.iv_language_check).visibility == View.VISIBLE }
        }
    }

    @Test
    fun pickingALanguageSavesAndAppliesItAndRetitlesTheScreen() {
        consentGiven()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { shell = it }.get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.notification_item).performClick()

        val languages = Languages(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(1), languages.checked())   // en-US, the device's language

        languages.list.getChildAt(0).performClick()    // zh-CN
        repeat(20) { shadowOf(Looper.getMainLooper()).runOneTask() }
        assertEquals("zh-CN", MMKV.mmkvWithID("language").decodeString("language"))
        assertEquals("zh-CN", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(listOf(0), languages.checked())
        assertEquals("语言", languages.screen.findViewById<TextView>(R.id.tv_title).text.toString())
        // Below API 33 AppCompat applies the pick again at the next start only with its manifest entry, which it reads so.
        assertTrue(AppLocalesMetadataHolderService.getServiceInfo(main).metaData.getBoolean("autoStoreLocales"))
    }

    /** The mode that forbids a change (conversationState 0): nothing in the program starts Languages so (SettingsLauncher passes 1). */
    @Test
    fun whileTheModeForbidsAChangeAPickOnlySaysSo() {
        val app = MyApplication.instance
        val languages = Languages(Intent(app, SettingsActivity::class.java).putExtra("KEY_RES_ID", R.id.login).putExtra("KEY_CONVERSATION_STATE", 0))
        assertEquals(listOf(1), languages.checked())
        languages.list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.language_locked_in_chat), ShadowToast.getTextOfLatestToast())
        assertNull(MMKV.mmkvWithID("language").decodeString("language"))
        assertEquals(listOf(1), languages.checked())
    }
}
