/*
 * Holds one deferred action as a Function0: invoke picks a branch by kind and casts x and y to
 * what that branch needs, so a mismatched argument fails only when the task runs. The branches
 * open an image preview, chain to another task, forward a list click, start speech streaming for
 * HomeFragment, send a SendAuth login request, finish a consent dialog or deny a web permission
 * request.
 */
package json.stream

import ai.dorravex.app.ui.home.ImagePreviewActivity
import android.content.Intent
import ai.dorravex.app.MainActivity
import ai.dorravex.app.utils.AppLogger
import android.app.AlertDialog
import android.view.View
import android.webkit.PermissionRequest
import androidx.lifecycle.lifecycleScope
import app.fenmenix.ConsentAcceptedAction
import app.helpers.AppUtils
import app.helpers.WeChatHelper
import app.ui.DispatchRunnable
import app.ui.home.AIListAdapter
import app.ui.home.audioCaptureLoop
import app.ui.home.BaseEntry
import ai.dorravex.app.ui.home.HomeFragment
import app.ui.home.ListItem
import app.ui.home.LoginDialogFragment
import app.ui.home.PostCreatedEvent
import app.ui2.HostActivity
import app.ui.listeners.WebPageHost
import com.tencent.mm.opensdk.modelmsg.SendAuth
import androidx.fragment.app.Fragment
import m.AsrStartData
import m.AsrStartMessage
import m.RealtimeAsrClient
import model.PicUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val x: Any?,
    @JvmField val y: Any?
) : Function0<Any?> {

    /**
     * kind selects the branch, and the types of x and y depend on it. Any kind outside 2 to 7
     * falls through to the permission branch.
     */
    override operator fun invoke(): Any? = when (kind) {
        2 -> {
            val activity: HostActivity = x as HostActivity
            val h5Pic: PicUrl = y as PicUrl
            val listener = MainActivity.defaultFlag
            // Opens ImagePreviewActivity with a one-element list that holds the picture URL.
            activity.startActivity(Intent(activity, ImagePreviewActivity::class.java).putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_URIS, arrayListOf(h5Pic.picUrl)))
            Unit
        }
        3 -> {
            val asrClient: RealtimeAsrClient = x as RealtimeAsrClient
            val endMessage: DispatchTask = y as DispatchTask
            // The client's listener must be non-null, or !! throws before the nested task in y is
            // invoked.
            asrClient.listener!!
            endMessage.invoke()
            Unit
        }
        4 -> {
            val adapter: AIListAdapter = x as AIListAdapter
            val item: ListItem = y as ListItem
            val function = adapter.onRedPacketClick
            // Nothing happens when the adapter has no onRedPacketClick; otherwise item must be a
            // BaseEntry, and the callback receives 2.
            if (function != null) {
                item as BaseEntry
                function.invoke(2)
            }
            Unit
        }
        5 -> {
            val fragmentTemp: HomeFragment = x as HomeFragment
            val asrClientTemp: RealtimeAsrClient = y as RealtimeAsrClient
            // Ignores the callback when the fragment has since switched to another client, so a
            // stale connection never starts recording.
            if (fragmentTemp.streamSession !== asrClientTemp) {
                Unit
            } else {
                // The start message is serialized with the client's own json instance and sent
                // only if webSocket is non-null.
                val startMsg = AsrStartMessage(data = AsrStartData())
                val json: String =
                    asrClientTemp.json.encodeToString(AsrStartMessage.serializer(), startMsg)
                AppLogger.logInfo(asrClientTemp, "RealtimeAsrClient", "sendStart: $json")
                asrClientTemp.webSocket?.send(json)
                // A stop requested before this start arrived is handled at once: the flag is
                // cleared, the end message follows the start message, and no capture job is
                // launched.
                if (fragmentTemp.stopRequested) {
                    fragmentTemp.stopRequested = false
                    AppLogger.logInfo(asrClientTemp, "RealtimeAsrClient", "sendEnd")
                    asrClientTemp.webSocket?.send("""{"type":"end"}""")
                } else {
                    // Any earlier capture job is cancelled before the new one is stored, so
                    // recordJob holds only the newest loop; launching in the view lifecycle scope
                    // on Dispatchers.IO ties the loop to the fragment's view.
                    fragmentTemp.recordJob?.cancel()
                    fragmentTemp.recordJob = fragmentTemp.viewLifecycleOwner.lifecycleScope.launch(
                        context = Dispatchers.IO,
                        block = { audioCaptureLoop(fragmentTemp, asrClientTemp) }
                    )
                    fragmentTemp.running = true
                    fragmentTemp.onRecordingStateChanged(enable = true)
                }
                Unit
            }
        }
                 6->{
                     val btnLoginWx = x as View
                     val loginDialogFragment: Fragment = y as LoginDialogFragment
                     // Re-enabled first, so the button is usable again even when no context is
                     // attached or no API object is returned and no request is sent.
                     btnLoginWx.isEnabled = true
                     val wxApi = loginDialogFragment.context?.let { WeChatHelper.getWxApi(it) }
                     if (wxApi != null) {
                         val req = SendAuth.Req()
                         req.scope = "snsapi_userinfo"
                         req.state = "dorravex_wx_login"
                         wxApi.sendReq(req)
                     }
                     Unit
                 }
        7->{
            val onAccepted = x as ConsentAcceptedAction
            val dialog = y as AlertDialog
            try {
                // Failures while reading the device id or starting the thread are swallowed, so
                // the event post, the accepted callback and the dismissal still follow, in that
                // order.
                val uid = AppUtils.getDeviceUuid()
                Thread(DispatchRunnable(23,uid)).start()
            }catch(e:Exception){
            }
            EventBus.getDefault().post(PostCreatedEvent())
            onAccepted.invoke()
            dialog.dismiss()
            Unit
        }else->{
            val request = x as PermissionRequest
            val MwebViewer = y as WebPageHost
            // Denies the request and clears the host's pending reference, so the host no longer
            // holds it.
            request.deny()
            MwebViewer.pendingRequest = null
            Unit
        }
    }
}
