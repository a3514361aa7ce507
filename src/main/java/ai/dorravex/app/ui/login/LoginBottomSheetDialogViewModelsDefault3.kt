/*
 * Returns the view model store of the owner held by the lazy delegate.
 */
package ai.dorravex.app.ui.login

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class LoginBottomSheetDialogViewModelsDefault3(
    private val ownerDelegate: Lazy<*>,
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        // Reading value creates the owner on the first call, and later calls reuse that same
        // owner.
        val owner = ownerDelegate.value as ViewModelStoreOwner
        return owner.viewModelStore
    }
}
