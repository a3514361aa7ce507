/*
 * Starts MainActivity on the StandInServer with consent given and drives its NaviFragment. It
 * covers the bottom tabs, where a logged-out user sent to LoginActivity for Tools and Case stays
 * on the current tab, and the bar hiding under the keyboard. It covers the drawer's chat history:
 * filled on a LoginEvent, emptied on a confirmed log off, grouped into Today and Earlier, opened
 * into Home and deleted by long press. It also covers the identity page for an uncertified user
 * and the drawer's buttons. Each test starts the shell through start(), and tearDown ends it.
 */
package ai.dorravex.app.shell

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.ShellRoutes
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.NaviFragment
import ai.dorravex.app.ui.login.LoginActivity
import ai.dorravex.app.ui.settings.SettingsActivity
import ai.dorravex.app.ui.settings.SettingsFragment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.home.AIListAdapter
import app.ui.home.AnswerItem
import app.ui.home.QuestionItem
import app.callbacks.PatientListFragment
import app.login.LoginEvent
import app.toolstab.ToolsTabFragment
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main shell: NaviFragment's bottom tabs and drawer, from MainActivity's start. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        // Consent is recorded before any start, so the shell opens without the consent dialog that
        // ConsentDialogTest drives.
        consentGiven()
    }

    /**
     * Set by start(); it stays null in a test that never starts the shell, and tearDown's safe
     * calls then skip it.
     */
    private var shell: ActivityController<MainActivity>? = null

    /** The shell ends, as when the app closes: its fragments let go of their EventBus subscriptions (the next test's events are its own). */
    @After
    fun tearDown() { shell?.pause()?.stop()?.destroy(); server.close() }

    /**
     * Builds MainActivity through create, start and resume, runs the main looper's queued work,
     * and returns the NaviFragment in main_container; the cast throws if anything else is there.
     */
    private fun start(): Pair<MainActivity, NaviFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { shell = it }.get()
        idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps a view of the shell. No idling: logged out, the home tab's welcome load retries each second. */
    private fun NaviFragment.tap(id: Int) { binding!!.root.findViewById<View>(id).performClick() }


    /**
     * single throws unless exactly one child fragment is visible, so each check also proves the
     * other tabs are hidden.
     */
    private fun NaviFragment.shown() = childFragmentManager.fragments.single { !it.isHidden }

    private fun NaviFragment.rows(): List<String> {
        // The list is measured and laid out at 800 by 2000 px so its rows exist as child views;
        // only the rows that fit that height are read.
        binding!!.recyclerView.run { measure(0, 0); layout(0, 0, 800, 2000) }
        val rv = binding!!.recyclerView
        // A row is either a group header or a chat label; the elvis takes whichever of the two
        // views the row has.
        return (0 until rv.childCount).map { i ->
            val row = rv.getChildAt(i)
            (row.findViewById<TextView?>(R.id.user_history_header) ?: row.findViewById(R.id.user_history_label)).text.toString()
        }
    }

    @Test
    fun bottomTabsSwitchTheShownFragmentAndToolsAndCaseAskForLoginWhenLoggedOut() {
        val (activity, navi) = start()
        assertTrue(navi.shown() is HomeFragment)
        // Refused on Home: Home and its Menu/History row stay.
        navi.tap(R.id.nav_tools)
        // nextStartedActivity takes the intent off the queue, so each check sees only the latest
        // start.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(navi.shown() is HomeFragment)
        assertEquals(View.VISIBLE, navi.binding!!.contentLayout.visibility)
        navi.tap(R.id.nav_settings)
        assertTrue(navi.shown() is SettingsFragment)
        // From Settings too, both guarded tabs start the login and leave Settings shown and
        // selected.
        for (tab in listOf(R.id.nav_tools, R.id.nav_case)) {
            navi.tap(tab)
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(navi.shown() is SettingsFragment)
            assertEquals(R.id.nav_settings, navi.binding!!.bottomNav.selectedItemId)
        }

        // With a session stored, the same taps now switch tabs without a login.
        signIn()
        navi.tap(R.id.nav_tools)
        assertTrue(navi.shown() is ToolsTabFragment)
        navi.tap(R.id.nav_case)
        assertTrue(navi.shown() is PatientListFragment)
        // Drains every intent started so far; none of them may be the login.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == LoginActivity::class.java.name })
        navi.tap(R.id.nav_chat)
        assertTrue(navi.shown() is HomeFragment)
        assertEquals(R.id.nav_chat, navi.binding!!.bottomNav.selectedItemId)
    }

    @Test
    fun theBottomBarHidesWhileTheKeyboardIsUp() {
        val (activity, navi) = start()
        val bar = navi.binding!!.bottomNav
        // The window's insets as the system gives them with the keyboard up (800 px) and down.
        fun keyboard(height: Int) = ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, height)).setVisible(WindowInsetsCompat.Type.ime(), height > 0).build())
        keyboard(800)
        // Checked first so the equality below cannot pass with a zero height.
        assertTrue(bar.height > 0)
        // With the keyboard up, the bar is translated down by its whole height, out of view.
        assertEquals(bar.height.toFloat(), bar.translationY)
        keyboard(0)
        assertEquals(0f, bar.translationY)
    }

    @Test
    fun aLoginFillsTheDrawerAndShowsHomeAndALogOffEmptiesIt() {
        val (_, navi) = start()
        assertEquals(View.VISIBLE, navi.binding!!.emptyView.visibility)
        assertEquals(View.GONE, navi.binding!!.contentView.visibility)
        // Settings is shown first, so Home showing afterwards must come from the LoginEvent.
        navi.tap(R.id.nav_settings)

        val session = signIn()
        ShellRoutes.addChat(server, session.accessToken, 101, "fever in a child", System.currentTimeMillis() - 60_000)
        EventBus.getDefault().post(LoginEvent())
        assertTrue(navi.shown() is HomeFragment)
        // Waits for the user info answer to be saved, then checks its request was sent; the
        // assertion message lists every request for a failure.
        server.await { MMKV.mmkvWithID("token").decodeString("user_id", null) }
        assertTrue(server.sent.map { it.method + " " + it.path }.toString(), server.sent.any { it.method == "GET" && it.path == "/app/user/info" })
        server.await { navi.binding!!.contentView.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, navi.binding!!.emptyView.visibility)
        // The drawer lists the seeded chat, made a minute ago, under the Today header.
        assertEquals(listOf("Today", "fever in a child"), navi.rows())

        // The log off of the Settings tab, confirmed: the session ends on the server, the drawer empties, Home shows.
        navi.tap(R.id.nav_settings)
        navi.tap(R.id.logout_button)
        ai.dorravex.app.net.NetworkClient.isWafSdkInitialized = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        server.await { navi.binding!!.emptyView.takeIf { it.visibility == View.VISIBLE } }
        // No access token is left for the refresh token, so the server ended the session.
        assertNull(server.accessTokenOf(session.refreshToken))
        assertEquals(View.GONE, navi.binding!!.contentView.visibility)
        assertTrue(navi.shown() is HomeFragment)
    }

    @Test
    fun aUserNotYetCertifiedIsSentToTheIdentityPage() {
        val token = signIn().accessToken
        // Status 0 is set on the server before start, so the shell's first user info read sees it.
        ShellRoutes.setCertStatus(server, token, 0)
        val (activity, _) = start()
        val app = shadowOf(activity.application)
        // Started intents are read from the application's shadow and drained until a WebActivity
        // one, waiting while none has started yet.
        val page = server.await { generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == WebActivity::class.java.name } }
        assertEquals("https://h5.example/#/identityAuthentication", page.getStringExtra("KEY_URL"))
        // -1 as the default tells a stored 0 apart from a missing value.
        assertEquals(0, MMKV.mmkvWithID("token").decodeInt("cert_status", -1))
        // The user's id as the shell's user info answers it (a number), kept for the analytics.
        assertEquals(server.userIdOf(token).toString(), MMKV.mmkvWithID("token").decodeString("user_id", null))
    }

    @Test
    fun aChatTappedInTheDrawerLoadsItsMessagesIntoHome() {
        val token = signIn().accessToken
        // One minute ago; the same value is the chat's time and must come back as the timeWindow
        // of the fetch.
        val window = System.currentTimeMillis() - 60_000
        ShellRoutes.addChat(server, token, 101, "fever in a child", window)
        val (_, navi) = start()
        navi.tap(R.id.menu_layout)
        // Two items: the Today header and the chat.
        server.await { navi.binding!!.recyclerView.adapter!!.itemCount.takeIf { it == 2 } }
        assertEquals(listOf("Today", "fever in a child"), navi.rows())
        // Child 0 is the header, so child 1 is the chat row.
        navi.binding!!.recyclerView.getChildAt(1).performClick()

        val home = navi.shown() as HomeFragment
        // Waits until Home's list holds an answer, so the fetched messages are in.
        val rows = server.await { (home.binding.list.adapter as AIListAdapter).items.takeIf { it.any { r -> r is AnswerItem } } }
        assertEquals("fever in a child", (rows.first() as QuestionItem).content)
        assertTrue(rows.filterIsInstance<AnswerItem>().single().contentSpanned.toString().contains("That is 4 words."))
        assertTrue(server.sent.any { it.path == "/cn/chat/get" && it.body.contains("\"timeWindow\":$window") })
    }

    @Test
    fun theDrawerHistoryIsGroupedAndALongPressDeletesAChatOnTheServerAndFromTheList() {
        val token = signIn().accessToken
        val now = System.currentTimeMillis()
        // 40 days back, in ms, puts this chat under Earlier; the other two are minutes old.
        ShellRoutes.addChat(server, token, 101, "fever in a child", now - 40L * 86_400_000)
        ShellRoutes.addChat(server, token, 102, "dosage of ibuprofen", now - 60_000)
        ShellRoutes.addChat(server, token, 103, "rash after antibiotics", now - 120_000, "Li")
        val (activity, navi) = start()
        navi.tap(R.id.menu_layout)
        server.await { navi.binding!!.recyclerView.adapter!!.itemCount.takeIf { it == 5 } }
        // Today's chats are newest first: 102, made one minute ago, comes before 103, made two
        // minutes ago.
        assertEquals(listOf("Today", "dosage of ibuprofen", "rash after antibiotics", "Earlier", "fever in a child"), navi.rows())

        val rv = navi.binding!!.recyclerView
        // Found by its text, because only the chat rows carry user_history_label.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .single { it.findViewById<TextView?>(R.id.user_history_label)?.text == "fever in a child" }
        // performLongClick returns true only if the long press was handled.
        assertTrue(row.performLongClick())
        val popup = shadowOf(activity.application).latestPopupWindow
        // The signing SDK ready, as startStandIn left it (an earlier test's SDK start may have reported since).
        ai.dorravex.app.net.NetworkClient.isWafSdkInitialized = true
        popup.contentView.findViewById<View>(R.id.btn_delete).performClick()
        // Waits until the server holds two chats.
        server.await { ShellRoutes.chatsOf(server, token).takeIf { it.size == 2 } }
        assertEquals(listOf("102", "103"), ShellRoutes.chatsOf(server, token).map { it["chatId"].toString() })
        assertEquals("DELETE /app/chat/list/1101", server.sent.last().let { it.method + " " + it.path })
        // With its only chat gone, the Earlier header goes as well.
        assertEquals(listOf("Today", "dosage of ibuprofen", "rash after antibiotics"), navi.rows())
        assertFalse(popup.isShowing)
    }

    @Test
    fun drawerButtonsStartANewChatAndOpenSettingsAndDeepResearch() {
        signIn()
        val (activity, navi) = start()
        val drawer = navi.binding!!.drawerLayout
        // The drawer's slide doesn't settle under Robolectric here, so its open state isn't read.
        fun open() = navi.tap(R.id.menu_layout)

        // The single HomeFragment among the children; its input gets a draft so the new chat can
        // be seen to clear it.
        val home = navi.childFragmentManager.fragments.filterIsInstance<ai.dorravex.app.ui.home.HomeFragment>().single()
        home.binding.etAskQuestion.setText("a draft")
        // Each button is tapped after opening the drawer again, as a user would.
        open(); navi.tap(R.id.icon_view)
        assertEquals("New chat created", ShadowToast.getTextOfLatestToast())
        // Home starts the new chat: the typed text is gone.
        assertEquals("", home.binding.etAskQuestion.text.toString())

        open(); navi.tap(R.id.settings_view)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        open(); navi.tap(R.id.deep_research_view)
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://h5.example/#/deepResearchResultList", web.getStringExtra("KEY_URL"))
    }
}
