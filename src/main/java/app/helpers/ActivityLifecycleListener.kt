package app.helpers

import android.app.Activity

/** Told by AppStatusHelper when the app as a whole comes to the foreground or goes to the background. */
interface ActivityLifecycleListener {
    fun onForeground(activity: Activity)
    fun onBackground(activity: Activity)
}
