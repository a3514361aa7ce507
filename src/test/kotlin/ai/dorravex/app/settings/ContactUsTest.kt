/*
 * Reaches Contact us the way a user would. The test picks the Settings tab in MainActivity, clicks
 * the feedback row, then starts SettingsActivity from the intent that MainActivity launched. The
 * send button is enabled only for a valid email and text that is not blank. A send closes the
 * screen and shows a thank-you toast naming the email, and the server's contactMessages records
 * the email and text as a pair.
 */
package ai.dorravex.app.settings

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.contactMessages
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.settings.SettingsActivity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Contact us, opened from the Settings tab's feedback row. */
@RunWith(RobolectricTestRunner::class)
class ContactUsTest {
    @Test
    fun sendIsEnabledOnlyForAValidEmailAndTextAndTheServersAnswerIsShown(): Unit = startStandIn().use { server ->
        consentGiven()
        val shell = Robolectric.buildActivity(MainActivity::class.java).setup()
        shell.get().findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        // Idling lets the Settings tab's content show before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        shell.get().findViewById<View>(R.id.feedback_item).performClick()
        // Robolectric only records the intent the row fired, so the test starts SettingsActivity
        // from it.
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(shell.get()).nextStartedActivity).setup().get()
        val email = screen.findViewById<EditText>(R.id.et_email)
        val text = screen.findViewById<EditText>(R.id.et_content)
        val send = screen.findViewById<MaterialButton>(R.id.btn_send)

        email.setText("not-an-email"); text.setText("The app is great")
        assertFalse(send.isEnabled)
        // Text of only spaces counts as empty, so the button stays disabled.
        email.setText("doc@clinic.example"); text.setText("  ")
        assertFalse(send.isEnabled)
        text.setText("The app is great")
        assertTrue(send.isEnabled)

        send.performClick()
        server.await { screen.isFinishing.takeIf { it } }   // sent: the screen closes
        assertEquals("Thanks, we will reply to doc@clinic.example", ShadowToast.getTextOfLatestToast())
        // The server received the email and the text the screen held.
        assertEquals("doc@clinic.example" to "The app is great", contactMessages.last())
        // MainActivity is torn down so it does not outlive the test.
        shell.pause().stop().destroy()
    }
}
