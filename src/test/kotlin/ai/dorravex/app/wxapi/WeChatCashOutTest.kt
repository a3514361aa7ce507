package ai.dorravex.app.wxapi

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.bills
import ai.dorravex.app.server.openIds
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.home.NaviFragment
import android.os.Looper
import android.view.View
import app.data.model.AppShowHideConfigData
import app.dialog.AppShowHideConfigManager
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * The task centre's cash-out: the page opened from the Tools tab's red-packet entry calls
 * CashDorravexOut; WeChat's answers come back through WXEntryActivity while the page is away, and reach it on its return.
 * WeChat isn't installed under Robolectric: the opensdk takes the login and transfer requests and hands nothing on.
 */
@RunWith(RobolectricTestRunner::class)
class WeChatCashOutTest {
    private lateinit var server: StandInServer
    private lateinit var controller: ActivityController<WebActivity>
    private val web get() = controller.get()
    private val page get() = web.binding.webview as BridgeWebView
    private lateinit var token: String

    @Before
    fun setUp() {
        server = startStandIn()
        consentGiven()
        token = signIn().accessToken
        AppShowHideConfigManager::class.java.getDeclaredField("config").apply { isAccessible = true }
            .set(null, AppShowHideConfigData(taskCenter = true))
    }

    @After
    fun tearDown() = server.close()

    /** The task centre, opened from the start by the Tools tab's red-packet entry. */
    private fun openTaskCentre() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navi = main.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        navi.binding!!.root.findViewById<View>(R.id.nav_tools).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.cl_red_packet).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("https://h5.portal.example/#/newTaskCenter", intent.getStringExtra("KEY_URL"))
        controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
    }

    /** The page calls [handler] as its bridge posts it; the returned function reads the answer once given. */
    private fun call(handler: String, param: String): () -> String? {
        val id = "cb_${System.nanoTime()}"
        page.handleMessageFromJs(JSONObject().put("handlerName", handler).put("data", """{"param":$param}""").put("callbackId", id).toString())
        return { page.startupMessages!!.lastOrNull { it.responseId == id }?.responseData }
    }

    /** The login the opensdk asked of WeChat: the Intent it started WeChat's own entry activity with. */
    private fun loginAskedOfWeChat(): SendAuth.Req {
        val started = shadowOf(web.application)
        val intent = server.await { generateSequence { started.nextStartedActivity }.firstOrNull { it.component?.packageName == "com.tencent.mm" } }
        return SendAuth.Req().apply { fromBundle(intent.extras) }
    }

    /** WeChat comes to the front, answers through WXEntryActivity, and the page resumes. */
    private fun weChatAnswers(resp: BaseResp) {
        controller.pause()
        deliver(resp)
        controller.resume()
    }

    @Test
    fun cashOutAsksForWeChatLoginThenPrepaysTheTransferAndReportsItsResult() {
        openTaskCentre()
        val cashOut = """{"taskCode":"26_NEW_YEAR","amount":100,"inviteeId":0}"""

        // No openid yet: a WeChat login is asked for; cancelled there, the page gets an empty answer.
        val cancelled = call("CashDorravexOut", cashOut)
        assertEquals("snsapi_userinfo", loginAskedOfWeChat().scope)
        assertTrue(web.awaitingCallback)
        weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; errStr = "cancelled" })
        assertEquals("{}", cancelled())
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast())

        // Asked again and granted: the login code binds the openid, and the transfer bill is prepaid for WeChat.
        call("CashDorravexOut", cashOut)
        val login = loginAskedOfWeChat()
        weChatAnswers(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1"; state = login.state })
        val bill = server.await { web.redPacketViewModel.userInfo }
        assertTrue(openIds[token]!!.startsWith("o-"))
        assertEquals(100, bills[bill.outBillNo]!!.amount)
        assertFalse(web.awaitingCallback)

        // WeChat's transfer page answers: the result is reported; billing answers unpaid, so the page is told nothing.
        weChatAnswers(WXOpenBusinessView.Resp().apply { businessType = "requestMerchantTransfer"; extMsg = """{"result":"success"}""" })
        assertEquals("success", server.await { bills[bill.outBillNo]!!.reportedState })
        assertTrue(page.startupMessages!!.none { it.handlerName == "CashDorravexResult" })

        // With the openid bound, no login is asked: over the balance, the prepay is refused with its message.
        val refused = call("CashDorravexOut", """{"taskCode":"26_NEW_YEAR","amount":9999,"inviteeId":0}""")
        assertEquals("{}", server.await(refused))
        assertEquals("amount 9999 is over the balance", ShadowToast.getTextOfLatestToast())
        assertTrue(generateSequence { shadowOf(web.application).nextStartedActivity }.none { it.component?.packageName == "com.tencent.mm" })
    }

    @Test
    fun aShareThatWeChatReportsFailedShowsItsToast() {
        openTaskCentre()
        assertEquals("""{"success":true}""", server.await(call("shareUrl", """{"url":"https://h5.portal.example/#/share"}""")))
        weChatAnswers(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_SENT_FAILED; errStr = "sent failed" })
        assertEquals(web.getString(R.string.wechat_share_failed, "sent failed"), ShadowToast.getTextOfLatestToast())
    }
}
