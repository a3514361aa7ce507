package webconfig

import android.webkit.WebSettings

/** The settings every web page of the app uses: JavaScript (the bridge) and DOM storage. */
object AccessibilityUtils {
    fun applyDefaultSettings(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
