/*
 * Fetches a token through the app's shared network client and returns it to a JS bridge callback
 * as JSON of the form {"param":{"token":...}}. The request runs in the caller's coroutine context,
 * and only the callback is moved to the main thread.
 */
package ai.dorravex.app.utils.webconfig

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.NetworkClient
import api.DataResponse
import com.github.lzyzsd.jsbridge.CallBackFunction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer
import org.json.JSONObject

class FetchTokenAction(
    private val function: CallBackFunction
) {

    suspend fun run() {
        var tokenValue = ""
        try {
            val response = MyApplication.instance.networkClient
                .get<DataResponse<String>>(
                    url = "https://adtapi.example/medseekcn/auth/aiCaseToken",
                    responseType = DataResponse.serializer(String.serializer())
                )
                .getOrNull()
            // A failed result, null response or null data gives an empty token, and thrown
            // exceptions are swallowed as well, so the callback still runs.
            tokenValue = response?.data ?: ""
        } catch (e: Exception) {
            // ignore
        }

        val result = JSONObject()
        val param = JSONObject()
        param.put("token", tokenValue)
        result.put("param", param)

        withContext(Dispatchers.Main) {
            function.onCallBack(result.toString())
        }
    }
}
