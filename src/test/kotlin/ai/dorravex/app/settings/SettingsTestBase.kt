package ai.dorravex.app.settings

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.server.StandInServer
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import api.DataResponse
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The stand-in server and a validated network, as NetworkClientTest sets them up; sign-in as the login jobs keep it. */
abstract class SettingsTestBase {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start()
        val cm = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        NetworkClient.isWafSdkInitialized = true
        // AndroidViewModelFactory keeps the first test's application (and so its HTTP client) in a static.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() = server.close()

    fun signIn(email: String): TokenData = runBlocking {
        val body = TokenParams(grantType = "password", email = email, password = "secret123")
        MyApplication.instance.networkClient.post("https://api.service.example/app/auth/token", body, TokenParams.serializer(),
            DataResponse.serializer(TokenData.serializer())).getOrThrow().data.also { TokenManager.saveToken(it) }
    }
}
