/*
 * Feeds WeChat opensdk responses to WXEntryActivity inside the Intent WeChat would send, and
 * checks that each kind comes out as a sticky EventBus event. fromWeChat builds that Intent, and
 * deliver starts the activity with it and expects the activity to close itself. The test then
 * reads the sticky event of the matching class. tearDown clears sticky events, so one test's
 * events cannot satisfy another's reads.
 */
package ai.dorravex.app.wxapi

import android.content.Intent
import android.os.Bundle
import app.login.WeChatLoginEvent
import app.login.WeChatOpenBusinessViewEvent
import app.login.WeChatShareEvent
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Intent WeChat starts `<app>.wxapi.WXEntryActivity` with: the answer's bundle and WeChat's signed envelope. */
internal fun fromWeChat(resp: BaseResp): Intent {
    // The same content, SDK version and package go into the extras and into the checksum computed
    // from them, so each of them appears twice.
    val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
    val version = 0x27000D60
    return Intent().setClassName("ai.dorravex.app", WXEntryActivity::class.java.name)
        .putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", version)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        // the checksum WeChat signs its messages with (the opensdk's own function)
        .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, version, "com.tencent.mm"))
}

/** WeChat answers: it starts WXEntryActivity, which hands the answer on and closes. */
internal fun deliver(resp: BaseResp) {
    val activity = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat(resp)).setup().get()
    // Finishing here shows the activity handled the answer during setup and closed itself without
    // staying on screen.
    assertTrue(activity.isFinishing)
}

/** WeChat's answers, delivered to WXEntryActivity in the Intent WeChat sends, come out as sticky events. */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {

    /**
     * Sticky events outlive the activity, so they are removed after each test.
     */
    @After
    fun tearDown() = EventBus.getDefault().removeAllStickyEvents()

    @Test
    fun loginShareAndBusinessViewAnswersArePostedSticky() {
        deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-9"; state = "dorravex_wx_login" })
        // A successful login carries its code and a null error.
        assertEquals(WeChatLoginEvent("wx-code-9", null), EventBus.getDefault().getStickyEvent(WeChatLoginEvent::class.java))

        deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL; errStr = "cancelled" })
        // Posting a sticky event replaces the earlier one of the same class, so this read sees the
        // cancel: a null code and the errStr.
        assertEquals(WeChatLoginEvent(null, "cancelled"), EventBus.getDefault().getStickyEvent(WeChatLoginEvent::class.java))

        deliver(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_SENT_FAILED; errStr = "share failed" })
        // A failed share maps to success false, together with its error code and text.
        assertEquals(WeChatShareEvent(false, BaseResp.ErrCode.ERR_SENT_FAILED, "share failed"),
            EventBus.getDefault().getStickyEvent(WeChatShareEvent::class.java))

        deliver(WXOpenBusinessView.Resp().apply {
            errCode = BaseResp.ErrCode.ERR_OK; businessType = "requestMerchantTransfer"; extMsg = """{"result":"success"}"""
        })
        // The business-view answer keeps its type and extMsg; the 0 is ERR_OK's code, and the
        // error text stays null.
        assertEquals(WeChatOpenBusinessViewEvent("requestMerchantTransfer", """{"result":"success"}""", 0, null),
            EventBus.getDefault().getStickyEvent(WeChatOpenBusinessViewEvent::class.java))
    }
}
