/*
 * Supplies fragments and ViewModelStoreOwners lazily, chosen by type code. Codes 0, 2, 5, 8, 10,
 * 12, 15, 18, 20, 22 and 24 return lazyOwner cast to a specific fragment class. The other codes
 * invoke a provider held in lazyOwner and cast its result to ViewModelStoreOwner. Instances can
 * therefore be chained, so that a forwarding instance wraps one built with a fragment code.
 */
package app.callbacks

import ai.dorravex.app.ui.dashboard.LiteReadFragment
import ai.dorravex.app.ui.home.NaviFragment
import ai.dorravex.app.ui.login.LoginFragment
import ai.dorravex.app.ui.login.NewPasswordFragment
import ai.dorravex.app.ui.login.ResetPasswordFragment
import ai.dorravex.app.ui.login.VerifyEmailFragment
import ai.dorravex.app.ui.settings.ContactUsFragment
import ai.dorravex.app.ui.settings.SettingsFragment
import androidx.lifecycle.ViewModelStoreOwner
import app.login.FragmentViewModelSource
import app.toolstab.ToolsTabFragment
import app.lambdas.SwitchFunction0
import app.ui.home.HomeActivityOwnerLambda
import kotlin.jvm.internal.Lambda

class ProviderLambda(private val type: Int, private val lazyOwner: Any) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any {
        when (type) {
            // Only a cast happens here, so a lazyOwner of the wrong type throws ClassCastException
            // on invoke, not when the instance is built.
            0 -> return lazyOwner as PatientListFragment
            // Example: ProviderLambda(1, ProviderLambda(0, fragment)) invokes the inner instance,
            // gets the PatientListFragment and returns it as a ViewModelStoreOwner.
            1 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            2 -> return lazyOwner as LiteReadFragment
            3 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            // Type 4 delegates to a HomeActivityOwnerLambda instead of a ProviderLambda.
            4 -> return (lazyOwner as HomeActivityOwnerLambda).invoke() as ViewModelStoreOwner
            5 -> return lazyOwner as NaviFragment
            6 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            // Type 7 delegates to a SwitchFunction0, and type 17 below delegates to a
            // FragmentViewModelSource.
            7 -> return (lazyOwner as SwitchFunction0).invoke() as ViewModelStoreOwner
            8 -> return lazyOwner as LoginFragment.EmailLoginFragment
            9 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            10 -> return lazyOwner as LoginFragment.SignUpFragment
            11 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            12 -> return lazyOwner as NewPasswordFragment
            13 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            // There is no case for 14, so type 14, like any unlisted code, falls to the else
            // branch and must wrap a ProviderLambda.
            15 -> return lazyOwner as ResetPasswordFragment
            16 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            17 -> return (lazyOwner as FragmentViewModelSource).invoke() as ViewModelStoreOwner
            18 -> return lazyOwner as VerifyEmailFragment
            19 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            20 -> return lazyOwner as ContactUsFragment
            21 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            22 -> return lazyOwner as SettingsFragment
            23 -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
            24 -> return lazyOwner as ToolsTabFragment
            else -> return (lazyOwner as ProviderLambda).invoke() as ViewModelStoreOwner
        }
    }
}
