package ai.dorravex.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.helpers.WeChatHelper
import app.login.WeChatLoginEvent
import app.login.WeChatOpenBusinessViewEvent
import app.login.WeChatShareEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's entry point (`<application id>.wxapi.WXEntryActivity`): WeChat answers a login, a share or a business view
 * here. Each answer is posted as a sticky event for the screen that asked (it may be resumed only after this closes).
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatHelper.getWxApi(this)?.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatHelper.getWxApi(this)?.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        val ok = resp.errCode == BaseResp.ErrCode.ERR_OK
        when (resp) {
            is SendAuth.Resp -> EventBus.getDefault().postSticky(WeChatLoginEvent(if (ok) resp.code else null, resp.errStr))
            is SendMessageToWX.Resp -> EventBus.getDefault().postSticky(WeChatShareEvent(ok, resp.errCode, resp.errStr))
            is WXOpenBusinessView.Resp -> EventBus.getDefault().postSticky(
                WeChatOpenBusinessViewEvent(resp.businessType, resp.extMsg, resp.errCode, resp.errStr))
        }
    }
}
