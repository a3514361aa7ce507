package ai.dorravex.app.settings

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.server.contactMessages
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.settings.ContactUsFragment
import android.widget.EditText
import com.google.android.material.button.MaterialButton
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactUsTest {
    @Test
    fun sendIsEnabledOnlyForAValidEmailAndTextAndTheServersAnswerIsShown() = startStandIn().use {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = ContactUsFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitNow()
        val email = activity.findViewById<EditText>(R.id.et_email)
        val text = activity.findViewById<EditText>(R.id.et_content)
        val send = activity.findViewById<MaterialButton>(R.id.btn_send)

        email.setText("not-an-email"); text.setText("The app is great")
        assertFalse(send.isEnabled)
        email.setText("doc@clinic.example"); text.setText("  ")
        assertFalse(send.isEnabled)
        text.setText("The app is great")
        assertTrue(send.isEnabled)

        send.performClick()
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.getShadowMainLooper().runOneTask(); Thread.sleep(20)
        }
        assertEquals("doc@clinic.example" to "The app is great", contactMessages.last())
        assertEquals("Thanks, we will reply to doc@clinic.example", ShadowToast.getTextOfLatestToast())
    }
}
