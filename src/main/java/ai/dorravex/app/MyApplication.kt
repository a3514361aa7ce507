package ai.dorravex.app

import android.app.Application

/**
 * The application: holds the one instance that the rest of the app reaches.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
