/*
 * Starts MainActivity with no consent stored, so the privacy and terms dialog shows, and checks
 * its three outcomes. Agreeing stores the consent, runs the deferred startup work against the
 * StandInServer and is not asked again. Declining finishes the activity. Each of the two links in
 * the dialog's message opens its own page.
 */
package ai.dorravex.app.startup

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.startStandIn
import android.app.AlertDialog
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ai.dorravex.app.server.StartupRoutes
import app.dialog.AppShowHideConfigManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentDialogTest {

    /**
     * Setup runs create, start and resume, and idling the main looper lets the dialog posted
     * during start show before it is taken as the latest AlertDialog.
     */
    private fun startAndFindDialog(): Pair<MainActivity, AlertDialog> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return activity to dialog
    }

    @Test
    fun agreeStoresTheConsentRunsTheDeferredStartAndIsNotAskedAgain() = startStandIn().use { server ->
        StartupRoutes.of(server).switches["taskCenter"] = false
        // Cleared first, so its turning true afterwards shows the deferred start ran.
        NetworkClient.isWafSdkInitialized = false
        val (_, dialog) = startAndFindDialog()
        dialog.findViewById<TextView>(R.id.agree_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(MMKV.mmkvWithID("privacy_and_terms_dialog").decodeBool("agreed"))
        assertFalse(dialog.isShowing)
        // The deferred start: the signing SDK comes up, and the remote configs are fetched and kept.
        server.await { NetworkClient.isWafSdkInitialized.takeIf { it } }
        server.await { server.sent.firstOrNull { it.path == "/prd/reference_config" } }
        // The show/hide switches reach what the tabs read, and are cached for the next start.
        server.await { AppShowHideConfigManager.publicConfigLiveData.value?.takeIf { !it.taskCenter && it.inviteCode } }
        assertTrue(MMKV.mmkvWithID("KeyNotClear").decodeString("app_show_hide_config_json")!!.contains("\"taskCenter\":false"))

        // The recorded latest dialog is forgotten, so the null check below reflects only the
        // second start, which reads the stored consent.
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun declineFinishesTheActivity() {
        val (activity, dialog) = startAndFindDialog()
        dialog.findViewById<TextView>(R.id.disagree_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // decodeBool returns false for a missing key, so this holds whether declining writes false
        // or writes nothing.
        assertFalse(MMKV.mmkvWithID("privacy_and_terms_dialog").decodeBool("agreed"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun eachAgreementLinkOpensItsOwnPage() {
        val (activity, dialog) = startAndFindDialog()
        val text = dialog.findViewById<TextView>(R.id.message_text).text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Exactly two clickable spans, clicked in text order: the privacy policy comes first, then
        // the user agreement.
        assertEquals(2, spans.size)
        val pages = spans.map { span ->
            span.onClick(dialog.findViewById(R.id.message_text))
            shadowOf(activity).nextStartedActivity.getStringExtra("KEY_URL")!!
        }
        assertTrue(pages[0], pages[0].contains("PrivacyPolicy"))
        assertTrue(pages[1], pages[1].contains("UserAgreement"))
    }
}
