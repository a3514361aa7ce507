/*
 * Returns the owner fragment's activity ViewModelStore for kind 0, its default creation extras for
 * kind 1, and its default factory for any other kind.
 */
package app.ui.home

internal class ActivityOwnerLambda(
    private val owner: LoginDialogFragment,
    private val kind: Int
) : Function0<Any?> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                return owner.requireActivity().viewModelStore
            }

            1 -> {
                return owner.requireActivity().defaultViewModelCreationExtras
            }

            else -> {
                return owner.requireActivity().defaultViewModelProviderFactory
            }
        }
    }
}
