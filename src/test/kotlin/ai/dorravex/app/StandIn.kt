package ai.dorravex.app

import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.server.StandInServer
import android.content.Context
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import api.DataResponse
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The stand-in server, ready for the app's client: a validated network, the WAF flag,
 * and a fresh view-model factory. The caller closes the server.
 */
fun startStandIn(): StandInServer {
    val server = StandInServer.start()
    validateNetwork()
    // TigerTally's init (SdkInitListener, started by MyApplication after the consent) sets this flag; the tests don't wait for it.
    NetworkClient.isWafSdkInitialized = true
    // AndroidViewModelFactory keeps the first test's application (and so its HTTP client) in a static.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // Screens of earlier tests stay alive in the shared sandbox: a fresh EventBus keeps their subscriptions from this test's events.
    org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    return server
}

/** A validated internet network, as NetworkClient asks of ConnectivityManager. */
fun validateNetwork() {
    val cm = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Signs in at the stand-in's sign-in endpoint, as the login jobs do, and keeps the session. */
fun signIn(email: String = "a@b.example", password: String = "secret123"): TokenData = runBlocking {
    val body = TokenParams(grantType = "password", email = email, password = password)
    MyApplication.instance.networkClient.post("https://api.service.example/app/auth/token", body, TokenParams.serializer(),
        DataResponse.serializer(TokenData.serializer())).getOrThrow().data.also { TokenManager.saveToken(it) }
}

/** Runs the main looper until [what] gives a value (about 5 s at most), then returns it. */
fun <T> StandInServer.await(what: () -> T?): T {
    repeat(500) { shadowOf(Looper.getMainLooper()).idle(); what()?.let { return it }; Thread.sleep(10) }
    error("timed out: " + received.map { it.method + " " + it.path })
}

/** The consent given at an earlier start, so MainActivity's start goes past the consent dialog. */
fun consentGiven() = com.tencent.mmkv.MMKV.mmkvWithID("privacy_and_terms_dialog").encode("agreed", true)
