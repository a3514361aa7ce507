package ai.dorravex.app.utils

import android.os.Build

/**
 * The app's User-Agent, as app.helpers.AppUtils.getUserAgent builds it (AppUtils is not yet in the build).
 */
object AppConfig {
    fun getUserAgent(): String = "dorravexCN/2.3.1 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL}; ${Build.FINGERPRINT};)"
}
