/*
 * Refreshes an auth token by posting serialized TokenParams to the gateway's token path and saving
 * the returned TokenData. The body is serialized once with the client's signer, signed through
 * TigerTally and sent with locale, timezone and host headers. The response is decoded as a
 * DataResponse wrapper, and network, parsing or unsuccessful outcomes become one failed Result.
 */
package api

import app.auth.LocaleUtils
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import app.helpers.AppUtils
import app.helpers.TimeZoneProvider
import com.aliyun.TigerTally.TigerTallyAPI
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

class RefreshTokenAction(
    private val api: NetworkClient,
    private val request: TokenParams,
    private val host: String
) {
    suspend fun run(): Result<Unit> {
        val body = api.signer.encodeToString(
            TokenParams.serializer(),
            request
        )
        val data = body.toByteArray(Charsets.UTF_8)

        // The signature covers the exact UTF-8 bytes of the body posted below, so the body must
        // not be re-serialized after this point.
        val wToken = TigerTallyAPI.vmpSign(1, data)

        val httpRequest = Request.Builder()
            .url("https://api.health-app.example/gateway" + api.tokenPath)
            .addHeader("User-Agent", AppUtils.getUserAgent())
            .addHeader("language", LocaleUtils.getSavedLanguage())
            .addHeader("timezone", TimeZoneProvider.getTimeZone())
            .addHeader("from", "AndroidAPP")
            .addHeader("ms-version", "2.3.1")
            .addHeader("wToken", wToken!!)
            .addHeader("Host", host)
            .post(body.toRequestBody(api.jsonMediaType))
            .build()

        var success = false
        try {
            val response = api.httpClient.newCall(httpRequest).execute()
            val responseData = response.body?.string()
            // A non-2xx status or a missing body leaves success false without parsing.
            if (response.isSuccessful && responseData != null) {
                val parsed = api.signer.decodeFromString(
                    responseData,
                    DataResponse.serializer(TokenData.serializer())
                )
                val isSuccess = parsed.isSuccess()
                if (parsed.isSuccess()) {
                    // The token is saved only when the wrapper reports success.
                    TokenManager.saveToken(parsed.data)
                }
                success = isSuccess
            }
        } catch (e: Exception) {
            // Any failure is reported through the failure result below
        }

        return if (success) Result.success(Unit) else Result.failure(IOException("Refresh token failed"))
    }
}
