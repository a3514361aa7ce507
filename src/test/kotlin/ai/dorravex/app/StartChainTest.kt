/*
 * Runs MainActivity's start against the server from startStandIn and checks its last step. That
 * step is a single notification-permission request with code 1024, and it lands in the
 * permission_request_record store only once the result comes back. A second test checks the two
 * language codes MyApplication offers, and that applying one both saves it and sets the AppCompat
 * application locales.
 */
package ai.dorravex.app

import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.NaviFragment
import android.content.pm.PackageManager
import android.os.Looper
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartChainTest {

    /** The start's last step asks for the notification permission, which the manifest declares (Android 13+ asks for no other). */
    @Test
    fun theNotificationRequestIsAskedAndRecorded() {
        val server = startStandIn()
        // Without the stored consent, the start stops at the consent dialog and never reaches the
        // permission request.
        consentGiven()
        val start = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = start.get()
        val request = server.await { shadowOf(activity).lastRequestedPermission }
        // Leaving the app right after the welcome card renders: its delayed second scroll must not reach the destroyed view.
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        server.await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>()
            .firstOrNull()?.bindingOrNull?.list?.adapter?.itemCount?.takeIf { it > 0 } }
        // The server is closed by hand once both waits are over, because nothing below needs it.
        server.close()
        assertEquals(listOf("android.permission.POST_NOTIFICATIONS") to 1024, request.requestedPermissions.toList() to request.requestCode)
        val declared = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!
        assertTrue(declared.contains("android.permission.POST_NOTIFICATIONS"))
        val record = MMKV.mmkvWithID("permission_request_record")
        // Asking alone records nothing: the entry appears only after onRequestPermissionsResult,
        // even for a denial.
        assertFalse(record.containsKey("android.permission.POST_NOTIFICATIONS"))
        activity.onRequestPermissionsResult(
            1024, arrayOf("android.permission.POST_NOTIFICATIONS"), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        assertTrue(record.containsKey("android.permission.POST_NOTIFICATIONS"))
        // Destroying the activity and then running the looper for a second lets the home screen's
        // delayed work fire after teardown, so a crash there fails this test.
        start.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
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
