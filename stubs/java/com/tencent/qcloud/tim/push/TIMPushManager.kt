// Stand-in for Tencent's TIMPush SDK (com.tencent.timpush, no registry serves it here): only the members that the
// app calls. registerPush succeeds at once; the RegistrationID is a random id made at the first registration.
package com.tencent.qcloud.tim.push

import android.content.Context
import java.util.UUID

class TIMPushManager private constructor() {
    private var registrationId: String? = null

    fun registerPush(context: Context, sdkAppId: Int, appKey: String?, callback: TIMPushCallback<Any?>?) {
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "")
        callback?.onSuccess(null)
    }

    fun getRegistrationID(callback: TIMPushCallback<String>) {
        registrationId?.let { callback.onSuccess(it) } ?: callback.onError(-1, "push not registered", null)
    }

    companion object {
        private val instance = TIMPushManager()
        @JvmStatic fun getInstance(): TIMPushManager = instance
    }
}
