/*
 * Holds the Settings tab's views, each found once from root when the binding is built. The
 * clickable rows are kept as plain View. The account, language and version labels and the logout
 * and back buttons keep their widget types. The companion inflate creates fragment_settings and
 * wraps it in one step.
 */
package databinding

import ai.dorravex.app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/** Binding of the Settings tab (fragment_settings). */
class SettingsBinding(val root: View) {
    /**
     * Each result takes the declared type, so a view of another class under a typed id, such as
     * logout_button, fails with ClassCastException while the binding is built.
     */
    val accountSection: View = root.findViewById(R.id.account_section)
    val accountText: TextView = root.findViewById(R.id.account_text)
    val languageLabel: TextView = root.findViewById(R.id.language_label)
    val versionLabel: TextView = root.findViewById(R.id.version_label)
    val logoutButton: Button = root.findViewById(R.id.logout_button)
    val backButton: ImageView = root.findViewById(R.id.back_button)
    val notificationItem: View = root.findViewById(R.id.notification_item)
    val aboutItem: View = root.findViewById(R.id.about_item)
    val supportItem: View = root.findViewById(R.id.support_item)
    val helpItem: View = root.findViewById(R.id.help_item)
    val feedbackItem: View = root.findViewById(R.id.feedback_item)
    val termsItem: View = root.findViewById(R.id.terms_item)
    val privacyItem: View = root.findViewById(R.id.privacy_item)
    val separator: View = root.findViewById(R.id.separator)
    val deleteAccountItem: View = root.findViewById(R.id.delete_account_item)

    /**
     * parent and attach go straight to LayoutInflater.inflate; with attach true, root becomes the
     * parent view.
     */
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            SettingsBinding(inflater.inflate(R.layout.fragment_settings, parent, attach))
    }
}
