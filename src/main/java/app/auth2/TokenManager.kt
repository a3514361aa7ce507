package app.auth2

import I3.e_2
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
        return "${getTokenStore().d("bearer", "bearer")} ${getTokenStore().d("accessToken", null)}"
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
        e_2.b().f(data)
        getTokenStore().g("accessToken", data.accessToken)
        getTokenStore().g("refreshToken", data.refreshToken)
        getTokenStore().g("tokenType", data.tokenType)
    }
}
