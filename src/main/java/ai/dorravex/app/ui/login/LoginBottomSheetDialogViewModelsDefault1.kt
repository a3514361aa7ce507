/*
 * Supplies the fragment passed in at construction each time it is invoked as a no-argument
 * function.
 */
package ai.dorravex.app.ui.login

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class LoginBottomSheetDialogViewModelsDefault1(
    private val thisViewModels: Fragment,
) : Lambda<Fragment>(0), Function0<Fragment> {
    override fun invoke(): Fragment = thisViewModels
}
