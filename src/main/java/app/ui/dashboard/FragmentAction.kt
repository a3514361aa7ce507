/*
 * Zero-argument callback that runs one of two dashboard actions chosen by the branch number.
 * Branch 0 reloads the patient count through the fragment's view model, and any other value opens
 * the patient list page.
 */
package app.ui.dashboard

import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.dashboard.LiteReadFragment
import androidx.recyclerview.widget.RecyclerView
import app.helpers.AppUtils
import app.helpers.UiHelpers

class FragmentAction(
        private val fragment: LiteReadFragment,
        private val branch: Int
    ) : () -> Unit {

        override fun invoke() {
            when (branch) {
                0 -> {
                    fragment.viewModel.loadPatientCount()
                }
                else -> {
                    if (AppUtils.isLoggedIn()) {
                        val context = (fragment.binding!!.recyclerView as RecyclerView).context
                        val url = "https://cdnmini.example/aicase?type=dorravex#/patientlist"
                        WebActivity.launch(context, url, "")
                    } else {
                        // A logged-out user gets a login prompt instead, which is skipped when the
                        // fragment has no attached activity.
                        fragment.activity?.let { activity ->
                            UiHelpers.requireLogin(activity)
                        }
                    }
                }
            }
        }
    }
