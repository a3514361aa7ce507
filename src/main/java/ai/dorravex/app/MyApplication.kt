package ai.dorravex.app

import ai.dorravex.app.net.NetworkClient
import android.app.Application
import android.os.Handler
import android.os.Looper
import api.ApiLogger
import app.auth.LocaleUtils
import com.tencent.mmkv.MMKV
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

/**
 * The application: holds the one instance that the rest of the app reaches.
 */
class MyApplication : Application() {

    /**
     * The app's one HTTP client (also named apiClient, api.NetworkClient, ApiClient in the tree).
     */
    internal val networkClient: NetworkClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(NetworkClient.CONNECT_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(NetworkClient.WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(NetworkClient.READ_TIMEOUT.toLong(), TimeUnit.SECONDS)
        // The setting "dorravex.server" (e.g. http://127.0.0.1:PORT) sends every request for an
        // app server (*.example) to the stand-in server there, keeping the host in X-Original-Host.
        System.getProperty("dorravex.server")?.toHttpUrl()?.let { server ->
            builder.addInterceptor { chain ->
                val url = chain.request().url
                if (!url.host.endsWith(".example")) return@addInterceptor chain.proceed(chain.request())
                chain.proceed(chain.request().newBuilder().header("X-Original-Host", url.host)
                    .url(url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()).build())
            }
        }
        builder.addInterceptor(HttpLoggingInterceptor(ApiLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
        NetworkClient("/auth/token").client(builder.build())
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
    }

    /** Runs [task] on the main thread. */
    fun post(task: () -> Any?) = Handler(Looper.getMainLooper()).post { task() }

    companion object {
        lateinit var instance: MyApplication
            private set

        /** The saved language (the "language" header). */
        fun language(): String = LocaleUtils.getSavedLanguage()

        /** The app's language codes (R.array.languages_code_array). */
        val languageCodes: List<String>
            get() = instance.resources.getStringArray(R.array.languages_code_array).toList()
    }
}
