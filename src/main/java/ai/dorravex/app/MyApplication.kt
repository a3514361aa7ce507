package ai.dorravex.app

import ai.dorravex.app.net.NetworkClient
import analytics.AnalyticsManager
import analytics.AppStartTracker
import analytics.SessionTracker
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import api.ApiLogger
import app.auth.LocaleUtils
import app.auth.SdkInitListener
import app.auth.appStartupCoroutine
import app.auth.clickBackSubmitCoroutine
import app.dialog.AppNoticeManager
import app.dialog.ClickBackManager
import app.dialog.TimPushRegistrar
import ai.dorravex.app.ui.home.AppResumeFromBackgroundEvent
import android.app.Activity
import app.helpers.ActivityLifecycleListener
import app.helpers.AppStatusCallbacks
import app.helpers.AppStatusHelper
import com.aliyun.TigerTally.TigerTallyAPI
import com.qq.gdt.action.GDTAction
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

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
        // The setting "dorravex.server" (e.g. http://127.0.0.1:PORT), read at each request, sends every
        // request for an app server (*.example) to the stand-in server there, keeping the host in X-Original-Host.
        builder.addInterceptor { chain ->
            val url = chain.request().url
            val server = System.getProperty("dorravex.server")?.toHttpUrl()
            if (server == null || !url.host.endsWith(".example")) return@addInterceptor chain.proceed(chain.request())
            chain.proceed(chain.request().newBuilder().header("X-Original-Host", url.host)
                .url(url.newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()).build())
        }
        builder.addInterceptor(HttpLoggingInterceptor(ApiLogger()).setLevel(HttpLoggingInterceptor.Level.BODY))
        NetworkClient("/auth/token").client(builder.build())
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        AppStartTracker.application = this
        AppStartTracker.instance.trackAppStart("cold")
        registerActivityLifecycleCallbacks(AnalyticsManager)
        registerActivityLifecycleCallbacks(AppNoticeManager)
        registerActivityLifecycleCallbacks(AppStatusCallbacks())
        AppStatusHelper.addListener(hotStartTracker)
        AppStatusHelper.addListener(openDurationTracker)
        AppStatusHelper.addListener(AppNoticeManager)
        AppStatusHelper.addListener(resumeNotifier)
        if (!EventBus.getDefault().isRegistered(AppNoticeManager)) EventBus.getDefault().register(AppNoticeManager)
        // With the consent already given, the SDKs start as the consent's agree starts them (ActionClickListener 7).
        if (MMKV.mmkvWithID("privacy_and_terms_dialog").decodeBool("agreed")) {
            GDTAction.start()
            init()
            TimPushRegistrar.register(this)
        }
    }

    /**
     * The start that waits for the consent: TigerTally (request signing; SdkInitListener marks it ready and sends
     * a click-back held until then), then this device's ad attribution: its OAID's md5, kept in MMKV uuid/oaid_md5
     * (sent as the "oaid" header) and reported through ClickBackManager.
     */
    fun init() {
        TigerTallyAPI.init(this, TIGER_TALLY_APP_KEY, TigerTallyAPI.CollectType.DEFAULT, null, SdkInitListener(Ref.BooleanRef(), null))
        // The remote configs of the start (reference config, show/hide switches), fetched once the consent is given.
        MainScope().launch { appStartupCoroutine(this@MyApplication) }
        // No OAID SDK is part of the app: the device's Android id stands for the OAID.
        val oaid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)?.takeIf { it.isNotBlank() } ?: return
        val oaidMd5 = MessageDigest.getInstance("MD5").digest(oaid.toByteArray()).joinToString("") { "%02x".format(it) }
        MMKV.mmkvWithID("uuid").encode("oaid_md5", oaidMd5)
        ClickBackManager.scope.launch { clickBackSubmitCoroutine(oaidMd5) }
    }

    /** Runs [task] on the main thread. */
    fun post(task: () -> Any?) = Handler(Looper.getMainLooper()).post { task() }

    companion object {
        lateinit var instance: MyApplication
            private set

        private const val TIGER_TALLY_APP_KEY = "dorravex-android"

        /** The process's session trackers: hot starts (0) and open durations (1). */
        private val hotStartTracker = SessionTracker(0)
        private val openDurationTracker = SessionTracker(1)

        /** Back in the foreground: the home screen resumes an answer left unfinished meanwhile (AppResumeFromBackgroundEvent). */
        private val resumeNotifier = object : ActivityLifecycleListener {
            override fun onForeground(activity: Activity) = EventBus.getDefault().post(AppResumeFromBackgroundEvent())
            override fun onBackground(activity: Activity) {}
        }

        /** The saved language (the "language" header). */
        fun language(): String = LocaleUtils.getSavedLanguage()

        /** The app's language codes (R.array.languages_code_array). */
        val languageCodes: List<String>
            get() = instance.resources.getStringArray(R.array.languages_code_array).toList()
    }
}
