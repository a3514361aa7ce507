package ai.dorravex.app.answers

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.server.StandInServer
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import api.DataResponse
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The stand-in server with a validated network and the WAF flag, as NetworkClientTest sets them up. */
fun startStandIn(): StandInServer {
    val server = StandInServer.start()
    val cm = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    NetworkClient.isWafSdkInitialized = true
    return server
}

/** Signs in at the stand-in, as the login jobs do, and keeps the session. */
fun signIn(): TokenData = runBlocking {
    val body = TokenParams(grantType = "password", email = "a@b.example", password = "secret123")
    MyApplication.instance.networkClient.post("https://api.service.example/app/auth/token", body, TokenParams.serializer(),
        DataResponse.serializer(TokenData.serializer())).getOrThrow().data.also { TokenManager.saveToken(it) }
}
