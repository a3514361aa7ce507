/*
 * Chooses the view model factory. It uses the owner's default factory when the owner offers one,
 * and otherwise the fragment's default factory. The owner is read from the lazy delegate, so it is
 * resolved on the first call.
 */
package ai.dorravex.app.ui.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class LoginBottomSheetDialogViewModelsDefault5(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<*>,
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value as ViewModelStoreOwner

        // A plain ViewModelStoreOwner without a default factory goes straight to the fragment's
        // factory.
        val hasDefaultFactory = owner as? HasDefaultViewModelProviderFactory
        if (hasDefaultFactory != null) {
            val factory = hasDefaultFactory.defaultViewModelProviderFactory
            // A null factory from the owner also falls back to the fragment's factory, so a null
            // owner factory is never returned.
            if (factory == null) {
                val defaultFactory = thisViewModels.defaultViewModelProviderFactory
                return defaultFactory
            } else {
                return factory
            }
        } else {
            val defFactory = thisViewModels.defaultViewModelProviderFactory
            return defFactory
        }
    }
}
