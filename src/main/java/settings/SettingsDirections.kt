package settings

import ai.dorravex.app.R
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections

/** SettingsActivity's route to Languages (nav_settings). */
class LanguagesDirection(val conversationState: Int) : NavDirections {
    override val actionId = R.id.action_languages
    override val arguments get() = bundleOf("conversationState" to conversationState)
}

/** SettingsActivity's route to Contact us (nav_settings). */
class ContactUsDirection : NavDirections {
    override val actionId = R.id.action_contact_us
    override val arguments get() = bundleOf()
}
