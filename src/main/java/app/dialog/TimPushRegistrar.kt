/*
 * Registration runs as a chain of callbacks: the RegistrationID is asked for only after
 * registerPush succeeds, and only the id it returns is stored and then sent to the server on an IO
 * coroutine. A failed registerPush is only logged.
 */
package app.dialog

import ai.dorravex.app.MyApplication
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tim.push.TIMPushCallback
import com.tencent.qcloud.tim.push.TIMPushManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Registers the device with TIM push after the consent, keeps its RegistrationID in MMKV
 * KeyNotClear/push_registration_id and registers the device with the app's server (PushDeviceRegistrar).
 */
object TimPushRegistrar {
    private const val SDK_APP_ID = 1600145518
    /**
     * SupervisorJob keeps one failed server registration from cancelling the scope, so a later
     * launch still runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun register(app: MyApplication) {
        TIMPushManager.getInstance().registerPush(app, SDK_APP_ID, null, object : TIMPushCallback<Any?> {
            override fun onSuccess(data: Any?) {
                TIMPushManager.getInstance().getRegistrationID(object : TIMPushCallback<String> {
                    override fun onSuccess(data: String) {
                        // The id is written before the launch below, so it is already in MMKV when
                        // the server registration starts.
                        MMKV.mmkvWithID("KeyNotClear").encode("push_registration_id", data)
                        // Inside launch, this is the coroutine's own CoroutineScope, which
                        // register receives.
                        scope.launch { PushDeviceRegistrar().register(this) }
                    }
                })
            }

            override fun onError(errCode: Int, errMsg: String?, data: Any?) {
                AppLogger.error(this, "TimPushRegistrar", "push register failed: $errCode $errMsg")
            }
        })
    }
}
