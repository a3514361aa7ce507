package ai.dorravex.app.tabs

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.home.NaviFragment
import ai.dorravex.app.ui.login.LoginActivity
import android.content.Intent
import ai.dorravex.app.await
import android.view.View
import app.callbacks.PatientListFragment
import app.data.model.AppShowHideConfigData
import app.dialog.AppShowHideConfigManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The Tools and Case tabs: their pages, the web cache for a new user, the task-centre button. */
@RunWith(RobolectricTestRunner::class)
class WebTabsTest {
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        server = startStandIn()
        consentGiven()
    }

    @After
    fun tearDown() {
        setTaskCentre(true)
        server.close()
    }

    /** Signed in, the shell with [tab] shown (NaviFragment's bottom tab, as a tap selects it). */
    private fun open(tab: Int): Pair<NaviFragment, androidx.fragment.app.Fragment> {
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val navi = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        navi.binding!!.root.findViewById<View>(tab).performClick()
        return navi to navi.childFragmentManager.fragments.single { !it.isHidden }
    }

    /** The show/hide config as a fetch leaves it (its fetch is not relied on here): the manager's config and its LiveData. */
    private fun setTaskCentre(on: Boolean) {
        val config = AppShowHideConfigData(taskCenter = on)
        AppShowHideConfigManager::class.java.getDeclaredField("config").apply { isAccessible = true }.set(null, config)
        AppShowHideConfigManager.publicConfigLiveData.value = config
    }

    /** The task-centre button follows the config; tapped, it opens the task centre signed in, else the login. */
    private fun checkTaskCentre(button: View) {
        assertEquals(View.GONE, button.visibility)
        setTaskCentre(true)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val page: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals("https://h5.portal.example/#/newTaskCenter", page.getStringExtra("KEY_URL"))
        assertTrue(page.getBooleanExtra("KEY_NO_TITLE_BAR", false))
        MMKV.mmkvWithID("token").clearAll()
        button.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theToolsPageLoadsWithTheDoctorTokenAfterTheCacheIsClearedForEachNewUser() {
        setTaskCentre(false)
        val (_, tools) = open(R.id.nav_tools)
        tools as ToolsTabFragment
        val page = shadowOf(tools.webView)
        val first = server.await { page.lastLoadedUrl?.takeIf { "auth=" in it } }
        assertTrue(first, first.matches(Regex("https://doctor\\.example/\\?auth=doc\\+[0-9a-f]{12}#/tools/DoctorToolsIndex")))
        assertTrue(page.wasClearCacheCalled())
        val user = MMKV.mmkvWithID("KeyNotClear").decodeString("last_toolstab_visit_user_id", null)!!
        assertEquals(user, MMKV.mmkvWithID("token").decodeString("user_id", null))

        // Another user signs in: the user info is fetched again, the cache cleared (a blank page first) and the page reloaded.
        signIn("c@d.example")
        EventBus.getDefault().post(LoginEvent())
        server.await { page.lastLoadedUrl?.takeIf { it == "about:blank" } }
        val second = server.await { page.lastLoadedUrl?.takeIf { "auth=" in it } }
        assertNotEquals(first, second)
        assertNotEquals(user, MMKV.mmkvWithID("KeyNotClear").decodeString("last_toolstab_visit_user_id", null))

        checkTaskCentre(tools.view!!.findViewById(R.id.cl_red_packet))
    }

    @Test
    fun theCasePageLoadsThePatientListOnceClearedForANewUserAndReloadsForTheSameUser() {
        setTaskCentre(false)
        val (_, case) = open(R.id.nav_case)
        case as PatientListFragment
        val page = shadowOf(case.webView)
        val url = server.await { page.lastLoadedUrl?.takeIf { "myTimeStamp=" in it } }
        assertTrue(url, url.matches(Regex("https://cdnmini\\.casehub\\.example/aicase\\?type=caseapp&myTimeStamp=\\d+#/patientlist")))
        assertTrue(page.wasClearCacheCalled())

        // The same user again: nothing cleared, the loaded page reloads.
        EventBus.getDefault().post(LoginEvent())
        server.await { page.reloadInvocations.takeIf { it == 1 } }
        assertEquals(url, page.lastLoadedUrl)

        checkTaskCentre(case.view!!.findViewById(R.id.cl_red_packet))
    }
}
