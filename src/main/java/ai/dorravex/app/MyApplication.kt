package ai.dorravex.app

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.tencent.mmkv.MMKV

/**
 * The application: holds the one instance that the rest of the app reaches.
 */
class MyApplication : Application() {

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

        /** The app's language codes (R.array.languages_code_array). */
        val languageCodes: List<String>
            get() = instance.resources.getStringArray(R.array.languages_code_array).toList()
    }
}
