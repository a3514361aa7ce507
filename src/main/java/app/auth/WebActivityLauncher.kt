/*
 * Opens WebActivity for a URL and passes the optional settings as intent extras.
 */
package app.auth

import ai.dorravex.app.WebActivity
import android.app.Activity
import android.content.Context
import android.content.Intent

object WebActivityLauncher {
    fun launch(
        packageContext: Context,
        url: String?,
        title: String? = null,
        recommendId: String? = null,
        noTitleBar: Boolean? = false,
        randomId: String? = null
    ) {
        // A null or empty URL starts nothing.
        if (url.isNullOrEmpty()) return
        val intent = Intent(packageContext, WebActivity::class.java).apply {
            putExtra("KEY_URL", url)
            // Null optional values are left out, so the receiving activity sees them as absent.
            // noTitleBar defaults to false, so it is put unless the caller passes null.
            title?.let { putExtra("KEY_TITLE", it) }
            recommendId?.let { putExtra("KEY_RECOMMEND_ID", it) }
            noTitleBar?.let { putExtra("KEY_NO_TITLE_BAR", it) }
            randomId?.let { putExtra("KEY_RANDOM_ID", it) }
            // Starting an activity from a non-activity context requires a new task, for example
            // when launching from the application context.
            if (packageContext !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        packageContext.startActivity(intent)
    }
}
