package ai.dorravex.app.tabs

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.TabsRoutes
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import api.DataResponse
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The dashboard (issue 14, job 5) at its view model: banners and the first page refreshed, the next page, the patient count. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
        val cm = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        NetworkClient.isWafSdkInitialized = true
    }

    @After
    fun tearDown() = server.close()

    private fun <T> await(what: () -> T?): T {
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); what()?.let { return it }; Thread.sleep(10) }
        error("timed out: " + server.received.map { it.method + " " + it.path })
    }

    @Test
    fun bannersListMoreAndPatientCount() {
        TabsRoutes.addBanner(server, "https://img.example/1.png", "https://h5.example/#/promo")
        repeat(25) { TabsRoutes.addArticle(server, "Article $it") }
        val vm = DashboardViewModel(MyApplication.instance)

        vm.refresh()
        val banners = await { vm.bannerLiveData.value }.getOrThrow().data.list
        val first = await { vm.liteReadLiveData.value }.getOrThrow().data.list
        assertEquals("https://h5.example/#/promo", banners.single().link)
        assertEquals(20, first.size)

        runBlocking { loadLiteReadLogged(vm) }
        assertEquals(listOf("Article 20", "Article 24"), vm.liteReadListLiveData.value!!.getOrThrow().data.list.let { listOf(it.first().title, it.last().title) })

        vm.loadPatientCount()   // logged out: nothing asked
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, vm.patientCountLiveData.value)
        val token = runBlocking {
            MyApplication.instance.networkClient.post("https://api.service.example/app/auth/token",
                TokenParams(grantType = "password", email = "a@b.example", password = "secret123"), TokenParams.serializer(),
                DataResponse.serializer(TokenData.serializer())).getOrThrow().data.also { TokenManager.saveToken(it) }
        }
        TabsRoutes.of(server).patients[token.accessToken] = 3
        vm.loadPatientCount()
        assertEquals(3, await { vm.patientCountLiveData.value }.getOrThrow().data)
    }
}
