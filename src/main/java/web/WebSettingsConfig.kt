package web

import android.webkit.WebSettings

/** The settings of the app's own HTML pages (reference snippets, Markdown pages): their scripts run, assets load. */
fun WebSettings.configure() {
    javaScriptEnabled = true
    domStorageEnabled = true
    allowFileAccess = true
}
