/*
 * Picks the creation extras for a view model in a fixed order. A non-null result from the optional
 * producer wins, then the owner's default extras, then the empty extras.
 */
package ai.dorravex.app.ui.login

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class LoginBottomSheetDialogViewModelsDefault4(
    private val extrasProducer: Function0<*>?,
    private val ownerDelegate: Lazy<*>,
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // A missing producer and a producer that returns null are treated alike and fall through
        // to the owner.
        val extrasPromise = extrasProducer?.invoke() as CreationExtras?

        if (extrasPromise != null) {
            return extrasPromise
        }

        val owner = ownerDelegate.value as ViewModelStoreOwner
        // An owner that doesn't implement HasDefaultViewModelProviderFactory offers no default
        // extras, so Empty is returned.
        val hasExtras = owner as? HasDefaultViewModelProviderFactory
        if (hasExtras != null) {
            return hasExtras.defaultViewModelCreationExtras
        } else {
            return CreationExtras.Empty
        }
    }
}
