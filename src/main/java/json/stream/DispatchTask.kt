package json.stream

import ai.dorravex.app.utils.AppLogger
import util.NavigationHelper
import ai.dorravex.app.MainActivity
import android.app.AlertDialog
import android.util.Log
import android.view.View
import android.webkit.PermissionRequest
import androidx.lifecycle.P_2
import app.fenmenix.ConsentAcceptedAction
import app.helpers.AppUtils
import app.helpers.WeChatHelper
import app.navigation.FragmentNavigatorState
import app.navigation.NavigationEntry
import app.ui.DispatchRunnable
import app.ui.home.AIListAdapter
import app.ui.home.AudioCaptureLoop
import app.ui.home.BaseEntry
import app.ui.home.HomeFragment
import app.ui.home.ListItem
import app.ui.home.LoginDialogFragment
import app.ui.home.PostCreatedEvent
import app.ui2.HostActivity
import com.bumptech.glide.f_2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import fragment.BaseFragment
import org.greenrobot.eventbus.EventBus
import m.AsrStartData
import m.AsrStartMessage
import m.RealtimeAsrClient
import model.PicUrl
import logging.DebugLogging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import serialization.descriptors.DescriptorKind
import serialization.descriptors.SerialDescriptor
import json.core.JsonCodec
import json.core.JsonNamesAnnotation

class DispatchTask(
    @JvmField val kind: Int,
    @JvmField val x: Any?,
    @JvmField val y: Any?
) : Function0<Any?> {

    /**
     * Builds kind 1 from navigator and fragment only.
     */
    constructor(
        entry: NavigationEntry?,
        navigator: FragmentNavigatorState?,
        debugLogging: DebugLogging?,
        fragment: BaseFragment?
    ) : this(1, navigator, fragment)

    /**
     * kind selects the branch, and the types of x and y depend on it. Any kind outside 0 to 7
     * falls through to the permission branch.
     */
    override operator fun invoke(): Any? = when (kind) {
        0 -> {
            val elementDescriptor = x as SerialDescriptor
            val json = y as JsonCodec
            val alternativeNamesMap: MutableMap<String, Int> = LinkedHashMap()
            val configuration = json.registry
            // Reports an error if the descriptor is invalid
            DescriptorValidator.validate(elementDescriptor, json)
            // Maps each alternative name to its element index. For example, element 0 naming "a"
            // and "b" and element 1 naming "b" throws at element 1, citing element 0.
            for (index in 0 until elementDescriptor.e()) {
                // An element with more than one JsonNamesAnnotation yields null here, and its
                // names are skipped.
                val alternativeNames =
                    (elementDescriptor.g(index) as Iterable<*>).filterIsInstance<JsonNamesAnnotation>()
                        .singleOrNull()
                alternativeNames?.names?.forEach { name ->
                    val entity = if (elementDescriptor.kind == DescriptorKind.ENUM) "enum value" else "property"
                    if (alternativeNamesMap.containsKey(name)) {
                        throw UnknownFieldException(
                            "The suggested name '$name' for $entity ${elementDescriptor.f(index)} is already one of the names for $entity ${elementDescriptor.f(
                                alternativeNamesMap.getValue(name)
                            )} in $elementDescriptor"
                        )
                    }
                    alternativeNamesMap[name] = index
                }
            }
            // An empty result is returned as emptyMap rather than the mutable LinkedHashMap.
            if (alternativeNamesMap.isEmpty()) emptyMap<String, Int>() else alternativeNamesMap
        }
        1 -> {
            val navigator = x as FragmentNavigatorState
            val attachedFragment = y as BaseFragment
            @Suppress("UNCHECKED_CAST")
            val transitionsInProgress =
                navigator.transitionsInProgress.value as Iterable<NavigationEntry>
            // Every transition still in progress is marked complete. Logging happens only when
            // DebugLogging is enabled.
            for (entry in transitionsInProgress) {
                if (DebugLogging.isEnabled) {
                    Log.v(
                        "FragmentNavigator",
                        "Marking transition complete for entry $entry due to fragment $attachedFragment viewmodel being cleared"
                    )
                }
                navigator.markTransitionComplete(entry)
            }
            Unit
        }
        2 -> {
            val activity: HostActivity = x as HostActivity
            val h5Pic: PicUrl = y as PicUrl
            val listener = MainActivity.defaultFlag
            NavigationHelper.showImages(activity,listOf(h5Pic.picUrl))
            Unit
        }
        3 -> {
            val asrClient: RealtimeAsrClient = x as RealtimeAsrClient
            val endMessage: DispatchTask = y as DispatchTask
            // This throws when listener is null, so the nested task runs only while a listener is
            // set.
            asrClient.listener!!
            endMessage.invoke()
            Unit
        }
        4 -> {
            val adapter: AIListAdapter = x as AIListAdapter
            val item: ListItem = y as ListItem
            val function = adapter.onRedPacketClick
            if (function != null) {
                // The cast happens only when a callback exists, and it throws if item is not a
                // BaseEntry.
                item as BaseEntry
                function.invoke(2)
            }
            Unit
        }
        5 -> {
            val fragmentTemp: HomeFragment = x as HomeFragment
            val asrClientTemp: RealtimeAsrClient = y as RealtimeAsrClient
            // If the fragment has since moved to another client, this stale callback does nothing.
            if (fragmentTemp.asrClient !== asrClientTemp) {
                Unit
            } else {
                val startMsg = AsrStartMessage(AsrStartData())
                val json: String =
                    asrClientTemp.json.encodeToString(AsrStartMessage.serializer(), startMsg)
                AppLogger.logInfo(asrClientTemp, "RealtimeAsrClient", "sendStart: $json")
                asrClientTemp.webSocket?.send(json)
                // A stop requested before the start was sent is honoured at once: end follows
                // start and no capture begins.
                if (fragmentTemp.stopRequested) {
                    fragmentTemp.stopRequested = false
                    AppLogger.logInfo(asrClientTemp, "RealtimeAsrClient", "sendEnd")
                    asrClientTemp.webSocket?.send("""{"type":"end"}""")
                } else {
                    // Any earlier capture job is cancelled first so that only one loop feeds the
                    // socket.
                    fragmentTemp.asrJob?.cancel()
                    fragmentTemp.asrJob = P_2.d(fragmentTemp.viewLifecycleOwner).launch(
                        context = Dispatchers.IO,
                        block = AudioCaptureLoop(fragmentTemp, asrClientTemp, null)
                    )
                    fragmentTemp.asrActive = true
                    fragmentTemp.onRecordingStateChanged(isRecording = true)
                }
                Unit
            }
        }
                 6->{
                     val btnLoginWx = x as View
                     val loginDialogFragment: BaseFragment = y as LoginDialogFragment
                     // The button is re-enabled even when no request is sent, which happens when
                     // there is no context or no API.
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
            // A failure to read the device UUID is swallowed so that consent still completes.
            try {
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
            val MwebViewer = y as f_2
            request.deny()
            MwebViewer.c = null
            Unit
        }
    }
}
