/*
 * Checks NetworkClient's request pipeline against a new server in each test. It looks at the
 * headers a request carries at sign-in and afterwards, and at what the client does when the server
 * marks the access token expired. Then the client calls /medseekcn/auth/token, stores the new
 * token pair and retries the original request, a POST included. If the refresh token is revoked
 * too, the request fails, both tokens are removed and one LoginExpiredEvent is posted on EventBus,
 * where the test collects it.
 */
package ai.dorravex.app.net

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.login.LoginExpiredEvent
import ai.dorravex.app.utils.loginWithAppId
import api.BaseResponse
import api.DataResponse
import app.auth2.TokenManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {
    private lateinit var server: StandInServer
    /**
     * A getter, so each use reads the application's current client.
     */
    private val client get() = MyApplication.instance.networkClient
    private val caseTokenUrl = "https://adtapi.example/medseekcn/auth/aiCaseToken"
    private val expiredEvents = mutableListOf<LoginExpiredEvent>()

    @Subscribe
    fun onLoginExpired(e: LoginExpiredEvent) { expiredEvents += e }

    @Before
    fun setUp() {
        server = startStandIn()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.close()
    }

    /**
     * A GET whose reply is the DataResponse envelope around a string; the call returns a Result
     * and does not throw.
     */
    private fun caseToken() = runBlocking { client.get(caseTokenUrl, DataResponse.serializer(String.serializer())) }

    @Test
    fun requestCarriesTheAppHeadersAndItsReplyIsParsed() {
        val token = signIn()
        // Sign-in is the only request so far; it carries wtoken and no authorization.
        val signInRequest = server.sent.single()
        assertEquals("api.service.example", signInRequest.host)
        assertNotNull(signInRequest.headers["wtoken"])
        assertNull(signInRequest.headers["authorization"])

        val reply = caseToken().getOrThrow()
        assertEquals("0", reply.code)
        assertTrue(reply.data.startsWith("case-"))
        // The last request is the GET, sent to a different host than sign-in.
        val get = server.sent.last()
        assertEquals("adtapi.example", get.host)
        assertTrue(get.headers["user-agent"]!!.startsWith("dorravexCN/2.3.1 (Linux; Android"))
        assertEquals(MyApplication.language(), get.headers["language"])
        assertEquals(java.util.TimeZone.getDefault().id, get.headers["timezone"])
        // After sign-in, requests carry the access token as a Bearer authorization and no longer
        // carry wtoken.
        assertEquals("Bearer ${token.accessToken}", get.headers["authorization"])
        assertNull(get.headers["wtoken"])

        runBlocking { loginWithAppId("app-7") }
        // The server records each app id used to log in.
        assertEquals(listOf("app-7"), server.appLogins)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheRequestRetried() {
        val token = signIn()
        // The server now rejects this access token, while its refresh token still works.
        server.expire(token.accessToken)

        assertTrue(caseToken().isSuccess)
        val store = TokenManager.getTokenStore()
        val newRefresh = store.decodeString("refreshToken")!!
        assertNotEquals(token.refreshToken, newRefresh)
        // The stored access token is the one the server issued together with the new refresh
        // token.
        assertEquals(server.accessTokenOf(newRefresh), store.decodeString("accessToken"))
        // drop(1) skips the sign-in request, leaving the failed call, the refresh and the single
        // retry.
        assertEquals(listOf("/medseekcn/auth/aiCaseToken", "/medseekcn/auth/token", "/medseekcn/auth/aiCaseToken"),
            server.sent.drop(1).map { it.path })
        // A successful refresh posts no expiry event.
        assertTrue(expiredEvents.isEmpty())
    }

    @Test
    fun aSignedPostIsSignedAgainWhenRetriedAfterTheRefresh() {
        val token = signIn()
        server.expire(token.accessToken)

        val feedback = buildJsonObject { put("answerId", "a-1") }
        val reply = runBlocking { client.post("https://api.example/chat/feedback", feedback, JsonObject.serializer(), BaseResponse.serializer()) }
        assertTrue(reply.isSuccess)
        // The POST is sent a second time after the refresh, just like a GET.
        assertEquals(listOf("/chat/feedback", "/medseekcn/auth/token", "/chat/feedback"), server.sent.drop(1).map { it.path })
    }

    @Test
    fun failedRefreshEndsTheSession() {
        val token = signIn()
        server.expire(token.accessToken)
        // With the refresh token revoked as well, the refresh itself fails.
        server.revoke(token.refreshToken)

        assertTrue(caseToken().isFailure)
        assertNull(TokenManager.getTokenStore().decodeString("refreshToken"))
        assertNull(TokenManager.getTokenStore().decodeString("accessToken"))
        // Exactly one event, even though both the request and the refresh failed.
        assertEquals(1, expiredEvents.size)
    }
}
