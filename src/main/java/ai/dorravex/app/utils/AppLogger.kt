package ai.dorravex.app.utils

import android.util.Log

/**
 * The app's one logger, over android.util.Log; the tag is the caller's class name.
 */
object AppLogger {
    fun info(scope: Any, msg: String) = Log.i(scope.javaClass.simpleName, msg)
    fun error(scope: Any, msg: String) = Log.e(scope.javaClass.simpleName, msg)
}
