/*
 * Forwards every call to android.util.Log at the level each method fixes, so many names differ
 * only in spelling: log, debug, d, t, logDebug, logD, logMessage and logRequest all write at debug
 * level. The tag is the caller's own tag argument when one is given, otherwise the scope's class
 * name from tagOf, while the overloads without a scope always use TAG. The object keeps no state
 * of its own. The last two methods show toasts instead of writing to the log.
 */
package ai.dorravex.app.utils

import ai.dorravex.app.MyApplication
import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * The app's one logger, over android.util.Log. Callers pass the object they log for ([scope]),
 * whose class name is the tag unless they give a tag; the names and shapes are the ones the
 * callers use.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    /**
     * Returns TAG when scope is null or its class has an empty simple name, as anonymous classes
     * do; a HomeViewModel scope yields the tag HomeViewModel.
     */
    private fun tagOf(scope: Any?): String = scope?.javaClass?.simpleName?.takeIf { it.isNotEmpty() } ?: TAG

    fun log(scope: Any?, message: String) { Log.d(tagOf(scope), message) }
    /**
     * In every overload that takes a tag, the scope argument is ignored and the tag is used
     * exactly as given.
     */
    fun log(scope: Any?, tag: String, message: String) { Log.d(tag, message) }
    fun debug(scope: Any?, message: String) { Log.d(tagOf(scope), message) }
    fun debug(scope: Any?, tag: String, message: String) { Log.d(tag, message) }
    fun info(scope: Any?, message: String) { Log.i(tagOf(scope), message) }
    fun info(scope: Any?, tag: String, message: String) { Log.i(tag, message) }
    fun warn(scope: Any?, message: String) { Log.w(tagOf(scope), message) }
    fun warn(scope: Any?, tag: String, message: String) { Log.w(tag, message) }
    fun error(scope: Any?, message: String) { Log.e(tagOf(scope), message) }
    fun error(scope: Any?, tag: String, message: String) { Log.e(tag, message) }
    fun errorWithTag(scope: Any?, tag: String, message: String) { Log.e(tag, message) }

    fun v(scope: Any?, tag: String, message: String) { Log.v(tag, message) }
    fun d(scope: Any?, message: String) { Log.d(tagOf(scope), message) }
    fun i(scope: Any?, tag: String, message: String) { Log.i(tag, message) }
    fun e(scope: Any?, tag: String, message: String) { Log.e(tag, message) }
    /**
     * Despite its name, t writes at debug level, the same as d.
     */
    fun t(scope: Any?, tag: String, message: String) { Log.d(tag, message) }

    fun logMessage(scope: Any?, message: String) { Log.d(tagOf(scope), message) }
    fun logRequest(scope: Any?, tag: String, message: String) { Log.d(tag, message) }
    fun logDebug(message: String) { Log.d(TAG, message) }
    fun logDebug(scope: Any?, tag: String, message: String) { Log.d(tag, message) }
    fun logD(message: String) { Log.d(TAG, message) }
    fun logD(scope: Any?, message: String) { Log.d(tagOf(scope), message) }
    fun logI(tag: String, message: String) { Log.i(tag, message) }
    fun logI(scope: Any?, tag: String, message: String) { Log.i(tag, message) }
    fun logInfo(tag: String, message: String) { Log.i(tag, message) }
    fun logInfo(scope: Any?, tag: String, message: String) { Log.i(tag, message) }
    fun logW(tag: String, message: String) { Log.w(tag, message) }
    fun logW(scope: Any?, tag: String, message: String) { Log.w(tag, message) }
    fun logE(message: String) { Log.e(TAG, message) }
    fun logE(scope: Any?, message: String) { Log.e(tagOf(scope), message) }
    fun logError(message: String) { Log.e(TAG, message) }
    fun logError(tag: String, message: String) { Log.e(tag, message) }
    fun logError(scope: Any?, message: String) { Log.e(tagOf(scope), message) }
    fun logError(scope: Any?, tag: String, message: String) { Log.e(tag, message) }

    /** An error with a prefix and a possibly missing message, as ErrorReporter's callers pass it. */
    fun report(prefix: String, message: String?, scope: Any?) { Log.e(tagOf(scope), prefix + message) }
    /**
     * String concatenation renders a null message as the text null, so a prefix of Upload: with a
     * null message logs Upload: null.
     */
    fun logError(prefix: String, message: String?, scope: Any?) { Log.e(tagOf(scope), prefix + message) }

    /** The in-app notices that the notice manager raises (a dialog-like message, a snackbar-like one): long toasts. */
    fun dialog(context: Context, text: String, durationMs: Int) { Toast.makeText(context, text, if (durationMs >= 3500) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show() }
    /**
     * Goes through dialog on the application context, so MyApplication.instance must already be
     * set by its onCreate; a duration of 3500 ms or more gives a long toast, anything shorter a
     * short one.
     */
    fun snackbar(text: String, durationMs: Int) { dialog(MyApplication.instance, text, durationMs) }
}
