/*
 * Holds the settings screen's navigation arguments, a category and a notification flag, and
 * rebuilds them from a Bundle using the constructor's defaults when a key is absent.
 */
package settings

import android.os.Bundle
import androidx.navigation.NavArgs

data class SettingsFragmentArgs(val category: String = "general", val notificationEnabled: Boolean = true): NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SettingsFragmentArgs {
            bundle.classLoader = SettingsFragmentArgs::class.java.classLoader
            val __category: String
            if (bundle.containsKey("category")) {
                // A key that exists but maps to null throws instead of taking the default
                // "general".
                __category = bundle.getString("category") ?:
                        throw IllegalArgumentException("Argument \"category\" is marked as non-null but was passed a null value.")
            } else {
                __category = "general"
            }
            val __notificationEnabled: Boolean
            if (bundle.containsKey("notificationEnabled")) {
                // The flag is read only when its key is present, so a Bundle without it keeps the
                // flag true.
                __notificationEnabled = bundle.getBoolean("notificationEnabled")
            } else {
                __notificationEnabled = true
            }
            return SettingsFragmentArgs(__category, __notificationEnabled)
        }
    }
}
