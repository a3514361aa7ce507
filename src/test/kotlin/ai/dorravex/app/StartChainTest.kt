package ai.dorravex.app

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatDelegate
import app.auth.LocaleUtils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    @Test
    fun theNotificationRequestIsRecorded() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val record = MMKV.mmkvWithID("permission_request_record")
        assertFalse(record.containsKey("android.permission.POST_NOTIFICATIONS"))
        activity.onRequestPermissionsResult(
            1024, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertTrue(record.containsKey("android.permission.POST_NOTIFICATIONS"))
    }

    @Test
    fun theChosenLanguageIsSavedAndApplied() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(listOf("zh-CN", "en-US"), MyApplication.languageCodes)
        LocaleUtils.applyLanguage("zh-CN")
        assertEquals("zh-CN", LocaleUtils.getSavedLanguage())
        assertEquals("zh-CN", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }
}
