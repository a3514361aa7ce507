package app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.bills
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import android.os.Looper
import com.tencent.mmkv.MMKV
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The red-packet jobs of AccountViewModel against the stand-in server: balance, openid, bind, prepay, pay result. */
@RunWith(RobolectricTestRunner::class)
class AccountViewModelTest {
    private lateinit var server: StandInServer
    private lateinit var vm: AccountViewModel

    @Before
    fun setUp() {
        server = startStandIn()
        signIn()
        // This stored value reappears as deviceId in the prepay body and is the first argument to
        // loginWithCode.
        MMKV.mmkvWithID("uuid").encode("oaid_md5", "oaid-md5-1")
        vm = AccountViewModel(MyApplication.instance)
    }

    @After
    fun tearDown() = server.close()

    /** Runs the main looper until the view model's callback has answered. */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        // A private sentinel tells "no callback yet" apart from a callback that answered null.
        var result: Any? = NONE
        call { result = it }
        val end = System.currentTimeMillis() + 10_000
        // Idling runs callbacks posted to the main thread, and the short sleep leaves time for
        // background work; the wait gives up after 10 seconds.
        while (result === NONE && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // A timeout fails the test with "no answer" instead of returning the sentinel.
        assertNotSame("no answer", NONE, result)
        @Suppress("UNCHECKED_CAST") return result as T
    }

    @Test
    fun balanceBindPrepayAndPayResult() {
        assertEquals(520, answer<Any?> { vm.refs(it) { e -> fail(e) } })
        // The first callback would give "openid ..." and the third gives "bind", so a result of
        // "bind" shows no openid is bound yet.
        assertEquals("bind", answer<String> { cb -> vm.fetchOpenId({ cb("openid $it") }, { fail(it) }) { cb("bind") } })

        assertEquals("ok", answer<String> { cb -> vm.loginWithCode("oaid-md5-1", "wx-code-1", { cb("ok") }) { fail(it) } })
        // Once bound, the success callback's value is passed straight through, and it is the
        // server's "o-" openid.
        assertTrue(answer<String> { cb -> vm.fetchOpenId(cb, { fail(it) }) { cb("bind") } }.startsWith("o-"))

        val bill = answer<PrePayResponse> { vm.submitTask(100, "26_NEW_YEAR", 0, it) { e -> fail(e) } }
        assertEquals("WAIT_USER_CONFIRM", bill.state)
        assertFalse(bill.packageInfo.isNullOrEmpty())
        // The view model keeps the very same response object as userInfo.
        assertSame(bill, vm.userInfo)
        val prepay = Json.parseToJsonElement(server.sent.last().body).jsonObject
        assertEquals("oaid-md5-1", prepay["deviceId"]!!.jsonPrimitive.content)
        // An inviteeId of 0 is left out of the body, while the 7 below is sent.
        assertNull(prepay["inviteeId"])

        // billing is a plain stand-in: the transfer is reported, and it answers unpaid
        assertEquals(false, answer<Boolean> { vm.verifyAccountBinding("SUCCESS", it) })
        assertEquals("SUCCESS", bills[bill.outBillNo]!!.reportedState)

        val invited = answer<PrePayResponse> { vm.submitTask(20, "26_NEW_YEAR", 7, it) { e -> fail(e) } }
        // Each prepay gets its own outBillNo.
        assertNotEquals(bill.outBillNo, invited.outBillNo)
        assertEquals(7, Json.parseToJsonElement(server.sent.last().body).jsonObject["inviteeId"]!!.jsonPrimitive.int)
        // The refusal comes through the error callback as the server's message; the success
        // callback fails the test.
        assertEquals("amount 9999 is over the balance",
            answer<String> { cb -> vm.submitTask(9999, "26_NEW_YEAR", 0, { fail("paid") }, cb) })
    }

    private companion object { val NONE = Any() }
}
