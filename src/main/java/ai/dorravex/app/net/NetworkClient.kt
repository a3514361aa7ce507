/*
 * Sends JSON requests over OkHttp and returns each outcome as a Result instead of throwing. get,
 * post, put and delete build a Request; post and put first wait for the WAF SDK and sign the
 * serialized body. All four hand off to executeRequest, which checks connectivity, adds shared
 * headers, runs the blocking call on the IO dispatcher and records it in activeCalls so
 * cancelRequest can reach it. Replies with a "code" field are read as a DataResponse envelope. An
 * expired-login code starts one shared token refresh, guarded by refreshMutex, followed by one
 * retry.
 */
package ai.dorravex.app.net

import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.ui.login.LoginExpiredEvent
import ai.dorravex.app.utils.IOExceptionEx
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import api.DataResponse
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import app.helpers.AppUtils
import com.aliyun.TigerTally.TigerTallyAPI
import com.tencent.mmkv.MMKV
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus

internal class NetworkClient(basePath: String) {
    companion object {

        const val CONNECT_TIMEOUT = 20
        const val WRITE_TIMEOUT = 20
        const val READ_TIMEOUT = 20

        /**
         * Set once the WAF (TigerTally) SDK has finished initializing.
         */
        @Volatile
        var isWafSdkInitialized = false
    }

    /**
     * Assigned in init, so it is always set before use. It serves as the path of the refresh
     * endpoint and as a substring that marks URLs sent without an Authorization header.
     */
    private lateinit var basePath: String
    // Every reply is read twice (as DataResponse for its code, then as the caller's type), so a BaseResponse reply's
    // data must be let through.
    val jsonCodec: Json = Json { ignoreUnknownKeys = true }
    /**
     * Each call is created from whatever client is current when executeRequest runs, so replacing
     * it through client() affects only later requests.
     */
    private var client = OkHttpClient()
    private val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()

    /**
     * Stores references to the active Call objects.
     * Key: A unique tag for the request.
     * Value: The corresponding okhttp3.Call object.
     */
    private val activeCalls: MutableMap<String, Call> = java.util.concurrent.ConcurrentHashMap()

    /**
     * Token refresh mutex to ensure only one refresh operation at a time
     */
    private val refreshMutex = Mutex()
    /**
     * True from the moment the first expired request claims the refresh until finishRefresh clears
     * it. It is only touched while refreshMutex is held.
     */
    private var isRefreshing = false
    /**
     * The deferred that waiting requests await. finishRefresh completes it and then drops it, so
     * every refresh round gets a fresh one.
     */
    private var refreshDeferred: kotlinx.coroutines.CompletableDeferred<Result<Unit>>? = null

    init {
        this.basePath = basePath
    }

    /**
     * Gives Java callers the name setBasePath.
     */
    @JvmName("setBasePath")
    fun setBasePath(basePath: String) {
        this.basePath = basePath
    }

    /**
     * Does the same as setBasePath but returns this so calls can be chained.
     */
    fun fullPath(basePath: String): NetworkClient {
        this.basePath = basePath
        return this
    }

    fun client(client: OkHttpClient): NetworkClient {
        this.client = client
        return this
    }

    /**
     * Get the OkHttpClient instance
     */
    fun getClient(): OkHttpClient {
        return client
    }

    /**
     * Cancels the active call tagged with [tag] (its URL).
     */
    fun cancelRequest(tag: String) {
        // Does nothing if no call is stored under tag. Because tags are URLs, two concurrent
        // requests to the same URL share a key, and only the most recently stored call is
        // cancelled.
        activeCalls[tag]?.cancel()
    }

    /**
     * Has no body, so no wToken header is sent.
     */
    suspend fun <T> get(url: String, responseType: DeserializationStrategy<T>): Result<T> {
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return executeRequest(request, responseType)
    }

    suspend fun <T, R> post(
        url: String,
        body: R,
        bodySerializer: SerializationStrategy<R>,
        responseType: DeserializationStrategy<T>
    ): Result<T> {
        // Serializes before signing so the signed bytes are exactly the UTF-8 bytes that become
        // the request body.
        val json = jsonCodec.encodeToString(bodySerializer, body)
        // The request body is signed by the WAF SDK and sent as the wToken header
        waitForWAFSDKInitialization()
        // If the signer returns null, executeRequest simply omits the wToken header.
        val wToken = TigerTallyAPI.vmpSign(1, json.encodeToByteArray())
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody(mediaType))
            .build()
        // false marks a first attempt, which allows one refresh-and-retry on an expired login.
        return executeRequest(request, responseType, false, wToken)
    }

    suspend fun <T, R> put(
        url: String,
        body: R,
        bodySerializer: SerializationStrategy<R>,
        responseType: DeserializationStrategy<T>
    ): Result<T> {
        // Follows the same serialize, wait, sign order as post.
        val json = jsonCodec.encodeToString(bodySerializer, body)
        // The request body is signed by the WAF SDK and sent as the wToken header
        waitForWAFSDKInitialization()
        val wToken = TigerTallyAPI.vmpSign(1, json.encodeToByteArray())
        val request = Request.Builder()
            .url(url)
            .put(json.toRequestBody(mediaType))
            .build()
        return executeRequest(request, responseType, false, wToken)
    }

    suspend fun <T> delete(url: String, responseType: DeserializationStrategy<T>): Result<T> {
        val request = Request.Builder()
            .url(url)
            .delete()
            .build()
        return executeRequest(request, responseType)
    }

    /**
     * Runs on Dispatchers.IO because call.execute blocks. Ordinary exceptions, including HTTP and
     * parse errors, become Result.failure. Only non-Exception throwables escape.
     */
    internal suspend fun <T> executeRequest(
        request: Request,
        responseType: DeserializationStrategy<T>,
        isRetry: Boolean = false,
        wToken: String? = null
    ): Result<T> = withContext(Dispatchers.IO) {
        // Returns at once when the flag is already set, which is the case after post or put have
        // waited. Otherwise it may delay the request by up to about five seconds.
        waitForWAFSDKInitialization()

        // The network must report both INTERNET and VALIDATED. An unvalidated network, such as one
        // behind a captive portal, fails fast with the localized message and no call is made.
        val cm =
            MyApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val networkCapabilities =
            if (activeNetwork != null) cm.getNetworkCapabilities(activeNetwork) else null
        if (networkCapabilities == null || !networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
            ) || !networkCapabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_VALIDATED
            )
        ) {
            return@withContext Result.failure(
                IOException(
                    MyApplication.instance.getString(R.string.network_connection_failed)
                )
            )

        }
        // The full URL, query included, is both the activeCalls key and the OkHttp tag.
        val tag = request.url.toString()

        val requestBuilder = request.newBuilder()
            .addHeader("User-Agent", AppUtils.getUserAgent())
            .addHeader("language", MyApplication.language())
            .addHeader("timezone", java.util.TimeZone.getDefault().id ?: "unknow")
            .addHeader("from", "AndroidAPP")
            .addHeader("ms-version", "2.0.1")

        // The value is only the URL host name, without a port.
        requestBuilder.addHeader("Host", request.url.host)

        if (wToken != null) {
            requestBuilder.addHeader("wToken", wToken);
        }
        // Read from the MMKV instance "uuid". The header is left out when no value is stored.
        val oaid = MMKV.mmkvWithID("uuid").decodeString("oaid_md5", null)
        if (oaid != null) {
            requestBuilder.addHeader("oaid", oaid)
        }
        requestBuilder.tag(tag)    // ⭐ 用 URL 作为 tag
        // Authorization is added only when a refresh token is stored and the URL contains neither
        // basePath nor "/xhs/clickBack". After a logout clears the store, no request carries the
        // header.
        if (TokenManager.getTokenStore().decodeString(
                "refreshToken",
                null
            ) != null && !request.url.toString().contains(basePath)
            && !request.url.toString().contains("/xhs/clickBack")
        ) {
            requestBuilder.addHeader("Authorization", TokenManager.getAuthHeader())
        }

        val newRequest = requestBuilder.build()
        val call = client.newCall(newRequest)
        // Store the active call in our custom map
        activeCalls[tag] = call
        try {
            // call.execute cannot be interrupted by coroutine cancellation. The checks therefore
            // skip sending for an already cancelled coroutine and discard a response that arrives
            // after cancellation. A cancelRequest from elsewhere makes execute throw an
            // IOException instead.
            val currentDispatcher = currentCoroutineContext()
            currentDispatcher.ensureActive()
            val response = call.execute()
            currentDispatcher.ensureActive()
            // The body is read fully before the status check, and string() also closes it.
            val responseBody = response.body?.string()

            // Non-2xx replies fail with the HTTP reason phrase, which is empty under HTTP/2.
            if (!response.isSuccessful) {
                return@withContext Result.failure(IOException(response.message))
            }
            if (responseBody == null) {
                return@withContext Result.failure(IOExceptionEx("Empty response body"))
            }

            // Allow json files to bypass the generic ApiResponse structure
            if (tag.endsWith(".json") || responseBody.trim().startsWith("[") || jsonCodec.parseToJsonElement(responseBody).jsonObject["code"] == null) {
                // URLs ending in ".json", array bodies and objects without "code" skip the
                // envelope, the token check and the error check. A primitive body makes jsonObject
                // throw, which is caught below as a failure.
                val data = jsonCodec.decodeFromString(responseType, responseBody)
                return@withContext Result.success(data)
            }

            // Data is read as a nullable JsonElement so any data shape parses. Only code and msg
            // are used from this value.
            val apiResponse = jsonCodec.decodeFromString(DataResponse.serializer(JsonElement.serializer().nullable), responseBody)

            // Check for token expiration
            if (apiResponse.code == "AUTH-LOGIN-100006") {
                // A retried request that still gets the expired code stops here, which bounds the
                // retries at one.
                if (isRetry) {
                    // 重试后仍然过期，返回错误
                    return@withContext Result.failure(IOException("Your login has expired after retry."))
                }

                // Use mutex to ensure only one refresh operation
                // isRefreshing and refreshDeferred are only read and written while holding
                // refreshMutex; the refresh itself runs outside the lock so other requests can wait.
                var startRefresh = false
                // The first request to see expiry creates the deferred and becomes the refresher,
                // and later ones receive the same deferred. Since finishRefresh clears the state
                // under the same lock, an expiry seen after a refresh ends starts a new one.
                val sharedDeferred = refreshMutex.withLock {
                    if (!isRefreshing) {
                        // 我们是第一个遇到过期的请求，开始刷新
                        isRefreshing = true
                        refreshDeferred = kotlinx.coroutines.CompletableDeferred()
                        startRefresh = true
                    }
                    refreshDeferred
                }
                if (startRefresh) {
                    // 执行刷新token
                    val host = request.url.host
                    // An exception from refreshToken still completes the deferred so waiters do
                    // not hang. It is then rethrown, and the outer catches turn it into a failure.
                    val refreshResult = try {
                        refreshToken(host)
                    } catch (e: Throwable) {
                        finishRefresh(Result.failure(e))
                        throw e
                    }
                    // Completing first lets waiting requests retry at the same time as this one.
                    finishRefresh(refreshResult)

                    if (refreshResult.isSuccess) {
                        // 刷新成功，继续请求
                        return@withContext executeRequest(request, responseType, true, wToken)
                    } else {
                        // 刷新失败，清除session并通知登出
                        TokenManager.getTokenStore().clearAll()
                        // Only the refreshing request posts the logout event. Waiters just fail.
                        EventBus.getDefault().post(LoginExpiredEvent())
                        return@withContext Result.failure(IOException("Your login has expired and refresh token failed."))
                    }
                } else {
                    // 已经有其他线程在刷新，等待结果
                    val deferred = sharedDeferred
                    if (deferred != null) {
                        // If this coroutine is cancelled while suspended here, await throws
                        // CancellationException, which is caught below.
                        val refreshResult = deferred.await()
                        if (refreshResult.isSuccess) {
                            // 刷新成功，继续请求
                            return@withContext executeRequest(request, responseType, true, wToken)
                        } else {
                            // 刷新失败
                            return@withContext Result.failure(IOException("Token refresh failed, no valid token available"))
                        }
                    } else {
                        // 不应该发生，但作为兜底
                        return@withContext Result.failure(IOException("Refresh operation failed"))
                    }
                }
            }

            // The body is decoded a second time, this time into the caller's type.
            if (apiResponse.isSuccess()) {
                Result.success(
                    jsonCodec.decodeFromString(
                        responseType,
                        responseBody
                    )
                )
            } else {
                // The parsed envelope is attached so callers can read its code and data.
                val apiEx = IOExceptionEx(apiResponse.msg.toString())
                apiEx.response = (
                    jsonCodec.decodeFromString(
                        DataResponse.serializer(JsonElement.serializer().nullable), responseBody
                    )
                )
                Result.failure(apiEx)
            }
        } catch (e: CancellationException) {
            // Cancels the HTTP call and turns the cancellation into a failed Result instead of
            // rethrowing it.
            call.cancel()
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // The two-argument remove deletes the entry only while it still maps to this call, so
            // a newer request to the same URL keeps its entry.
            activeCalls.remove(tag, call)
        }
    }

    /**
     * Waits for the WAF (TigerTally) SDK to finish initializing, polling for a bounded time.
     */
    private suspend fun waitForWAFSDKInitialization() {
        // 50 attempts at 100 ms each give at most about 5 s. After that it returns silently and
        // the request goes ahead.
        val maxAttempts = 50
        val intervalMs = 100
        var attempt = 0
        while (!isWafSdkInitialized && attempt < maxAttempts) {
            delay(intervalMs.toLong())
            attempt++
        }
    }

    /**
     * Completes the pending refresh with [result] and clears the refresh state under refreshMutex.
     */
    private suspend fun finishRefresh(result: Result<Unit>) {
        // NonCancellable ensures that even a cancelled refresher completes the deferred and resets
        // isRefreshing. Otherwise waiters would await forever and no later refresh could start.
        withContext(NonCancellable) {
            refreshMutex.withLock {
                refreshDeferred?.complete(result)
                refreshDeferred = null
                isRefreshing = false
            }
        }
    }

    /**
     * Refresh token request; on success the returned login data is stored in the session.
     */
    private suspend fun refreshToken(host: String): Result<Unit> {
        // The refresh request carries the stored refresh token.
        val loginRequest = TokenParams(grantType = "refresh_token", refreshToken = TokenManager.getTokenStore().decodeString("refreshToken", null))
        return withContext(Dispatchers.IO) {
            val body = jsonCodec.encodeToString(TokenParams.serializer(), loginRequest)
            // A null signature makes the !! below throw outside the try. This reaches
            // executeRequest's catch around refreshToken and ends as a failed refresh.
            val wtoken = TigerTallyAPI.vmpSign(1, body.encodeToByteArray())

            // The refresh endpoint is basePath appended to a fixed server prefix. The Host header
            // comes from the expired request.
            val loginUrl = "https://api.server.example/medseekcn$basePath"

            // Built by hand rather than through executeRequest. It therefore has no Authorization
            // header, no connectivity check and no activeCalls entry, and it cannot recurse into
            // expired-token handling.
            val request = Request.Builder()
                .url(loginUrl)
                .addHeader("User-Agent", AppUtils.getUserAgent())
                .addHeader("language", MyApplication.language())
                .addHeader("timezone", java.util.TimeZone.getDefault().id ?: "unknow")
                .addHeader("from", "AndroidAPP")
                .addHeader("ms-version", "2.0.1")
                .addHeader("wToken", wtoken!!)
                .addHeader("Host", host)
                .post(body.toRequestBody(mediaType))
                .build()

            // Set to true only when the HTTP status succeeds, a body is present and the envelope
            // reports success.
            var isRef = false
            try {
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string()

                if (response.isSuccessful && responseBody != null) {
                    val loginResponse = jsonCodec.decodeFromString(
                        DataResponse.serializer(
                            TokenData.serializer()
                        ), responseBody
                    )
                    val isSuccess = loginResponse.isSuccess()
                    if (loginResponse.isSuccess()) {
                        // The token is saved before success is returned, so the retry in
                        // executeRequest picks up the new Authorization header.
                        TokenManager.saveToken(loginResponse.data as TokenData)
                    }
                    isRef = isSuccess
                }
            } catch (e: IOException) {
                // IOException propagates to the caller. Any other exception, such as a malformed
                // body, simply leaves isRef false and yields the failure below.
                throw e
            } catch (e: Exception) {
            }

            if (isRef) {
                Result.success(Unit)
            } else {
                Result.failure(IOException("Refresh token failed"))
            }
        }
    }
}
