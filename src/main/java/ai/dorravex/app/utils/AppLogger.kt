package ai.dorravex.app.utils

import android.util.Log

/** The app's logger over android.util.Log; the first argument is the object that logs. */
object AppLogger {
    fun v(source: Any, tag: String, msg: String) { Log.v(tag, msg) }
    fun debug(source: Any, msg: String) { Log.d(source.javaClass.simpleName, msg) }
    fun info(source: Any, msg: String) { Log.i(source.javaClass.simpleName, msg) }
    fun logInfo(source: Any, tag: String, msg: String) { Log.i(tag, msg) }
    fun error(source: Any, tag: String, msg: String) { Log.e(tag, msg) }
}
