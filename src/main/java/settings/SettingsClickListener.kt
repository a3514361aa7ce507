package settings

import ai.dorravex.app.R
import ai.dorravex.app.ui.settings.SettingsFragment
import android.view.View
import app.helpers.AppUtils
import app.helpers.UiHelpers

/**
 * The Settings tab's rows; index is the row: 0 log out (sign in when logged out), 1 languages, 2 back, 3 about,
 * 4 support, 5 help, 6 feedback (3-6 open Contact us), 7 terms, 8 privacy, 9 delete account (log off).
 */
class SettingsClickListener(private val fragment: SettingsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.requireActivity()
        when (index) {
            0, 9 -> if (AppUtils.isLoggedIn()) {
                UiHelpers.showConfirmDialog(activity, message = fragment.getString(R.string.log_off_confirm),
                    positiveText = fragment.getString(R.string.confirm), negativeText = fragment.getString(R.string.cancel),
                    positiveCallback = SettingsFragmentCallback(fragment, 0), negativeCallback = { it.dismiss() })
            } else UiHelpers.requireLogin(activity)
            1 -> SettingsLauncher.start(activity, R.id.login)
            2 -> activity.onBackPressedDispatcher.onBackPressed()
            7 -> UiHelpers.openUserAgreement(activity)
            8 -> UiHelpers.openPrivacyPolicy(activity)
            else -> SettingsLauncher.start(activity, R.id.contact_us)
        }
    }
}
