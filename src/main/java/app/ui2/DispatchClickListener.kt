package app.ui2

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.view.View
import api.AppUpdateInfo
import app.auth.ForceUpdateViewModel
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Click listener shared by several call sites; [type] selects what [onClick] does.
 * Type 0 calls the method named in the android:onClick attribute on the view's context.
 */
class DispatchClickListener(
    val type: Int,
    val target: Any?,
    val payload: Any?,
    var data: Any?,
    var extra: Any?
) : View.OnClickListener {

    /**
     * Type 0 takes the view as target and the method name as payload. Data and extra start null
     * and later cache the found Method and its Context.
     */
    constructor(view: View, methodName: String) : this(0, view, methodName, null, null)

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val hostView = target as View
                // Only the first click searches. Later clicks reuse the cached method and context.
                var resolved = data as Method?
                if (resolved == null) {
                    var candidateContext: Context? = hostView.context
                    val methodName = payload as String
                    while (candidateContext != null) {
                        try {
                            // Restricted contexts are skipped. The walk follows each
                            // ContextWrapper's baseContext and ends at the first context that is
                            // not a wrapper.
                            if (!candidateContext.isRestricted) {
                                // getMethod finds only public methods, inherited ones included,
                                // that take a single View.
                                val method = candidateContext.javaClass.getMethod(methodName, View::class.java)
                                if (method != null) {
                                    data = method
                                    extra = candidateContext
                                    resolved = method
                                    break
                                }
                            }
                        } catch (e: NoSuchMethodException) {
                            // Failed to find method, keep searching up the hierarchy.
                        }

                        candidateContext = if (candidateContext is ContextWrapper) {
                            candidateContext.baseContext
                        } else {
                            null
                        }
                    }

                    if (resolved == null) {
                        // Bubble an error from the initial onClick, since we know this method was
                        // specified in the XML attribute for the view.
                        val id = hostView.id
                        // A view without an id has no resource entry name, so the id part is left
                        // out of the message.
                        val idText = if (id == View.NO_ID) {
                            ""
                        } else {
                            " with id '${hostView.context.resources.getResourceEntryName(id)}'"
                        }
                        throw IllegalStateException(
                            "Could not find method ${payload as String}(View) in a parent or ancestor Context for android:onClick " +
                                    "attribute defined on view ${hostView.javaClass}$idText"
                        )
                    }
                }

                try {
                    (data as Method).invoke(extra as Context, v)
                } catch (e: IllegalAccessException) {
                    throw IllegalStateException("Could not execute non-public method for android:onClick", e)
                } catch (e: InvocationTargetException) {
                    // An exception thrown inside the handler arrives wrapped, and it is kept as
                    // the cause.
                    throw IllegalStateException("Could not execute method for android:onClick", e)
                }
            }
            // Type 1, the splash ad's tap, is HostActivity.dispatchClick (HostActivityClick.kt), which FenmeNixManager calls.
            else -> {
                // Opens the update's download link, else the store link held by the view model,
                // else the app store page.
                val activity = payload as HostActivity
                val info = target as AppUpdateInfo?
                val downloadUrl = info?.downloadUrl
                // A null info or a null downloadUrl falls back to the view model's checkResult.
                if (downloadUrl != null) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                } else {
                    val iosCheckResult = (data as ForceUpdateViewModel).checkResult
                    val iosUrl = iosCheckResult.value as String?
                    if (iosUrl != null && iosUrl.length != 0) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(iosUrl)))
                    } else {
                        activity.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://h5.example/#/appStore"))
                        )
                    }
                }
            }
        }
    }
}
