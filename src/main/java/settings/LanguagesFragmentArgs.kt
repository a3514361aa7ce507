/*
 * Carries the conversation state as a navigation argument, read from a Bundle where a missing key
 * defaults to 1; equality and hashing depend on that one integer.
 */
package settings

import android.os.Bundle
import androidx.navigation.NavArgs

class LanguagesFragmentArgs(val conversationState: Int): NavArgs {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LanguagesFragmentArgs) return false

        if (conversationState != other.conversationState) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash is the state itself, so args with state 2 hash to 2.
        var result = conversationState
        return result
    }

    override fun toString(): String {
        return "LanguagesFragmentArgs(conversationState=$conversationState)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LanguagesFragmentArgs {
            bundle.classLoader = LanguagesFragmentArgs::class.java.classLoader
            val __conversationState: Int
            if (bundle.containsKey("conversationState")) {
                __conversationState = bundle.getInt("conversationState")
            } else {
                // The default of 1 is also the conversation state that SettingsLauncher passes.
                __conversationState = 1
            }
            return LanguagesFragmentArgs(__conversationState)
        }
    }
}
