/*
 * Hosts settings screens in a navigation host and opens the one selected by the KEY_RES_ID extra.
 * That can be the languages list with the conversation state from KEY_CONVERSATION_STATE (default
 * 1), the contact form, or a markdown web view. Any other value, including the default 0, leaves
 * the host without navigating.
 */
package ai.dorravex.app.ui.settings

import androidx.activity.addCallback
import androidx.viewbinding.ViewBindings
import activitybindings.ActivitySettingsBinding
import ai.dorravex.app.R
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import app.auth.LocaleActivity
import settings.ContactUsDirection
import settings.LanguagesDirection

class SettingsActivity : LocaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131492898, null, false)
        val root = view as ConstraintLayout
        // Only the nav host is required; if it is absent, the activity throws with that ID's
        // resource name.
        if (ViewBindings.findChildViewById<View>(view, R.id.nav_host) as FragmentContainerView? == null) {
            val resourceName = view.resources.getResourceName(R.id.nav_host)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        ActivitySettingsBinding(root)
        setContentView(root)

        // Back presses reaching this callback finish the activity.
        onBackPressedDispatcher.addCallback(this) { finish() }

        val resId = intent.getIntExtra("KEY_RES_ID", 0)
        val conversationState = intent.getIntExtra("KEY_CONVERSATION_STATE", 1)

        // The safe cast gives null when the container holds no NavHostFragment, and each navigate
        // call below is then skipped.
        val fragment = supportFragmentManager.findFragmentById(R.id.nav_host)?.let {
            it as? NavHostFragment
        }

        when (resId) {
            // The ID R.id.login is the one that opens the languages list, carrying the
            // conversation state along.
            R.id.login -> {
                val direction = LanguagesDirection(conversationState)
                fragment?.navController?.navigate(direction)
            }

            R.id.contact_us -> {
                val direction = ContactUsDirection()
                fragment?.navController?.navigate(direction)
            }

            R.id.privacy -> {
                // Navigates by destination ID with no arguments, unlike the two branches above,
                // which use direction objects.
                fragment?.navController?.navigate(ai.dorravex.app.R.id.markdownWebView, null)
            }
        }

    }

    // 重写 recreate 方法，阻止此 Activity 被重新创建
    override fun recreate() {
    }

    companion object
}
