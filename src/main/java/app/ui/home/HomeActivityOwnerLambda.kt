/*
 * Returns, by kind, the hosting activity's view-model store (0), default creation extras (1) or
 * default view-model factory (2), else the fragment itself; kinds 0 to 2 call requireActivity,
 * which throws when the fragment has no activity.
 */
package app.ui.home

import ai.dorravex.app.ui.home.HomeFragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class HomeActivityOwnerLambda(
    val fragment: HomeFragment,
    val kind: Int
) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val owner = fragment.requireActivity().viewModelStore
                return owner
            }

            1 -> {
                val extras: CreationExtras =
                    fragment.requireActivity().defaultViewModelCreationExtras
                return extras
            }

            2 -> {
                return fragment.requireActivity().defaultViewModelProviderFactory
            }

            else -> return fragment
        }
    }
}
