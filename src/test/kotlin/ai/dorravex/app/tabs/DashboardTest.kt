/*
 * Drives DashboardViewModel against a fresh StandInServer per test and reads its LiveData fields
 * after each call. The single test seeds one banner and 25 articles, refreshes, fetches the next
 * page through loadLiteReadLogged, then asks for the patient count signed out and then signed in.
 */
package ai.dorravex.app.tabs

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.TabsRoutes
import ai.dorravex.app.signIn
import ai.dorravex.app.await
import ai.dorravex.app.startStandIn
import android.os.Looper
import app.ui.dashboard.DashboardViewModel
import app.ui.dashboard.loadLiteReadLogged
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dashboard at its view model: banners and the first page refreshed, the next page, the patient count. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Started before each test and closed after it, so routes seeded through TabsRoutes never
     * reach another test.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun bannersListMoreAndPatientCount() {
        TabsRoutes.addBanner(server, "https://img.example/1.png", "https://h5.example/#/promo")
        // With 25 articles, a first page of 20 leaves five for the next page: Article 20 to
        // Article 24, as checked below.
        repeat(25) { TabsRoutes.addArticle(server, "Article $it") }
        val vm = DashboardViewModel(MyApplication.instance)

        vm.refresh()
        val banners = server.await { vm.bannerLiveData.value }.getOrThrow().data.list
        val first = server.await { vm.liteReadLiveData.value }.getOrThrow().data.list
        assertEquals("https://h5.example/#/promo", banners.single().link)
        assertEquals(20, first.size)

        // runBlocking waits for the suspending load to finish, so liteReadListLiveData is already
        // set on the next line without any polling.
        runBlocking { loadLiteReadLogged(vm) }
        assertEquals(listOf("Article 20", "Article 24"), vm.liteReadListLiveData.value!!.getOrThrow().data.list.let { listOf(it.first().title, it.last().title) })

        vm.loadPatientCount()   // logged out: nothing asked
        // Draining the main looper lets any posted value land before the null check, so a request
        // made while signed out would show up here.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, vm.patientCountLiveData.value)
        val token = signIn()
        // The count is keyed by the access token the sign-in returned, so only a request carrying
        // that token gets 3.
        TabsRoutes.of(server).patients[token.accessToken] = 3
        vm.loadPatientCount()
        assertEquals(3, server.await { vm.patientCountLiveData.value }.getOrThrow().data)
    }
}
