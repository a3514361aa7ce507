package app.ui2

import androidx.appcompat.app.AppCompatActivity

/**
 * The app's base activity under the startup steps, the web pages and the login screens.
 */
open class HostActivity : AppCompatActivity() {
    /** A page's own back handling (WebActivity); true when the press was handled. */
    open fun handleBackPress(): Boolean = false
}
