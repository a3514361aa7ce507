package app.dialog

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.NetworkClient
import app.auth2.TokenManager

/** The signed-in user's id (MMKV token/user_id) and the app's HTTP client, as the push registrar asks for them. */
internal class UserIdManager private constructor() {
    val apiService: Lazy<NetworkClient> = lazy { MyApplication.instance.networkClient }

    fun fetchUserId(): Int? = TokenManager.getTokenStore().decodeString("user_id", null)?.toIntOrNull()

    companion object {
        private val instance = UserIdManager()
        fun getInstance() = instance
    }
}
