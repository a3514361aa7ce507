package app.auth2

import org.greenrobot.eventbus.EventBus
import app.auth.TokenData
import com.tencent.mmkv.MMKV

/**
 * 管理用户的 Token
 */
object TokenManager {
    /**
     * 获取用于请求头的授权串
     */
    fun getAuthHeader(): String {
        return "${getTokenStore().decodeString("bearer", "bearer")} ${getTokenStore().decodeString("accessToken", null)}"
    }

    /**
     * 获取用户 Token 存储
     */
    fun getTokenStore(): MMKV {
        // Each call looks up the MMKV store with ID "token". All keys read and written below live
        // in that one store.
        return MMKV.mmkvWithID("token")
    }

    /**
     * 保存用户 Token，并先把新 Token 分发出去
     */
    fun saveToken(data: TokenData) {
        EventBus.getDefault().post(data)
        getTokenStore().encode("accessToken", data.accessToken)
        getTokenStore().encode("refreshToken", data.refreshToken)
        getTokenStore().encode("tokenType", data.tokenType)
    }
}
