/*
 * Holds the directFinish navigation argument for the contact-us fragment and rebuilds it from a
 * Bundle.
 */
package settings

import android.os.Bundle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class ContactUsFragmentArgs(
    val directFinish: Boolean,
) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): ContactUsFragmentArgs {
            bundle.classLoader = ContactUsFragmentArgs::class.java.classLoader
            return ContactUsFragmentArgs(
                directFinish = if (bundle.containsKey("directFinish")) {
                    bundle.getBoolean("directFinish")
                } else {
                    false
                },
            )
        }
    }
}
