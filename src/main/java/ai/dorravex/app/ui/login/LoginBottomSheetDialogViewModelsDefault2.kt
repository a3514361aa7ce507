/*
 * Invoking it calls the wrapped producer and casts the result to ViewModelStoreOwner, so any
 * result of another type fails with an exception.
 */
package ai.dorravex.app.ui.login

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class LoginBottomSheetDialogViewModelsDefault2(
    private val ownerProducer: Function0<*>,
) : Lambda<ViewModelStoreOwner>(0), Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer.invoke() as ViewModelStoreOwner
}
