/*
 * Supplies what a view model lookup for VerificationCodeFragment needs: the store, creation extras
 * and factory come from the host activity, scoping the view model to that activity, while the
 * owner is the fragment itself. FragmentViewModelSource exposes the four as one producer chosen by
 * an integer.
 */
package app.login

import ai.dorravex.app.ui.login.VerificationCodeFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

// 由宿主 Activity 提供 ViewModel 的存储、创建参数和工厂
fun fragmentViewModelSource(fragment: VerificationCodeFragment): ViewModelStore = fragment.requireActivity().viewModelStore

fun fragmentViewModelCreationExtrasSource(fragment: VerificationCodeFragment): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras

fun fragmentViewModelProviderFactorySource(fragment: VerificationCodeFragment): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory

fun fragmentViewModelOwnerSource(fragment: VerificationCodeFragment): VerificationCodeFragment = fragment

/** The four sources above as one producer; kind 0 store, 1 extras, 2 factory, 3 owner. */
class FragmentViewModelSource(private val fragment: VerificationCodeFragment, private val kind: Int) : () -> Any {
    /**
     * Any kind other than 0, 1 or 2 returns the fragment; the first three call requireActivity,
     * which throws while the fragment is not attached.
     */
    override fun invoke(): Any = when (kind) {
        0 -> fragmentViewModelSource(fragment)
        1 -> fragmentViewModelCreationExtrasSource(fragment)
        2 -> fragmentViewModelProviderFactorySource(fragment)
        else -> fragmentViewModelOwnerSource(fragment)
    }
}
