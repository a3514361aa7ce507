/*
 * Tests the phone entry step of the login graph. The test navigates straight to
 * phoneInputFragment, fills a phone number and an invite code that the server was seeded with,
 * ticks the agreement and submits. It then checks the arguments passed to the code screen and that
 * popping the code screen returns to the entry.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.login
import ai.dorravex.app.startStandIn
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The phone entry step, reached here through the login graph (the start does not lead to it). */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() { server = startStandIn(); server.login.inviteCodes += "INVITE7" }

    @After
    fun tearDown() = server.close()

    @Test
    fun aValidInviteCodeGoesOnToTheCodeScreen_andBackStaysOnThePhoneEntry() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        nav.navigate(R.id.phoneInputFragment)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        // The code is padded with spaces, yet the inviteCode argument passed on arrives without
        // them.
        activity.findViewById<EditText>(R.id.et_invite_code).setText(" INVITE7 ")
        // The agreement is ticked before submitting.
        activity.findViewById<View>(R.id.iv_agree).performClick()
        activity.findViewById<View>(R.id.btn_login).performClick()
        waitFor("the code screen") { nav.currentDestination?.id == R.id.verificationCodeFragment }
        assertEquals("INVITE7", nav.currentBackStackEntry!!.arguments!!.getString("inviteCode"))
        assertEquals("13800138000", nav.currentBackStackEntry!!.arguments!!.getString("phoneNumber"))

        nav.popBackStack()
        // One second of looper time lets the pop finish before the destination is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.phoneInputFragment, nav.currentDestination?.id)
    }
}
