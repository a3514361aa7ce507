/*
 * Bundles unrelated screen callbacks behind one zero-argument Function0, and the tag i picks the
 * action when it is invoked. The object holds nothing beyond its two constructor values. Each call
 * reads or changes the captured activity, fragment, client or context directly. Branches that act
 * return Unit, while the tag-7 branch returns a value.
 */
package app.lambdas

import ai.dorravex.app.MainActivity
import ai.dorravex.app.ui.home.HomeFragment
import ai.dorravex.app.ui.home.NaviFragment
import android.view.View
import ai.dorravex.app.ui.login.PhoneInputFragment
import ai.dorravex.app.ui.login.ResetPasswordFragment
import ai.dorravex.app.utils.AppLogger
import android.content.Context
import android.content.Intent
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import app.auth.ForceUpdateViewModel
import app.ui.home.LoginDialogFragment
import app.ui.home.ResultCallback
import app.helpers.AppUtils
import app.helpers.UiHelpers
import app.login.ResetPasswordToNewPasswordAction
import app.toolstab.ToolsTabFragment
import app.toolstab.ToolsTabViewModel
import app.toolstab.fetchAuthUrlCoroutine
import app.callbacks.PatientListFragment
import m.RealtimeAsrClient

/**
 * Runs one of several small actions, chosen by [i], on [capturedValue].
 */
class SwitchFunction0(val i: Int, val capturedValue: Any?) : Function0<Any?> {

    /**
     * Each branch casts capturedValue to the type it needs, so a value of the wrong type for i
     * throws ClassCastException. Any i without its own branch takes the last branch, which expects a
     * Context.
     */
    override fun invoke(): Any? {
        return when (i) {
            // Returns the current value of the activity's forceUpdate holder cast to
            // ForceUpdateViewModel, so a null or differently typed value there throws at the cast.
            7 -> return (capturedValue as MainActivity).forceUpdate.value as ForceUpdateViewModel
            9 -> {
                val client = capturedValue as RealtimeAsrClient
                val listener = client.listener
                val text = client.committedText
                val homeFragment = listener.value as HomeFragment
                // Merges the fragment's pending text with the client's committed text and stores
                // the result back, so the next update merges onto it.
                val fullText = RealtimeAsrClient.merge(homeFragment.pendingInputText, text)
                homeFragment.pendingInputText = fullText
                val homeFragmentBinding = homeFragment.binding
                val etAskQuestion = homeFragmentBinding!!.etAskQuestion
                // The edit box shows the typed text followed by the merged recognition text. The
                // binding!! above throws if the fragment's binding is already null.
                AppUtils.run { etAskQuestion.setTextSafely(homeFragment.inputText + homeFragment.pendingInputText) }
                Unit
            }
            10 -> {
                val patientList = capturedValue as PatientListFragment
                val originalUrl = patientList.getUrl()
                var supportHashCode = originalUrl
                val hashIndex = supportHashCode.indexOf('#')
                var urlWithoutFragment: String
                var fragment: String
                if (hashIndex >= 0) {
                    urlWithoutFragment = supportHashCode.substring(0, hashIndex)
                } else {
                    urlWithoutFragment = supportHashCode
                }
                fragment = if (hashIndex < 0) "" else supportHashCode.substring(hashIndex)
                if (urlWithoutFragment.contains('?')) {
                    supportHashCode = "&"
                } else {
                    supportHashCode = "?"
                }
                // The timestamp goes before the hash route so the page is not served from cache
                val timestamp = System.currentTimeMillis()
                val newUrl = urlWithoutFragment + supportHashCode + "myTimeStamp=" + timestamp + fragment
                AppLogger.debug(patientList, "clearAllWebViewCache---" + "\u75c5\u4f8b--" + "\u6e05\u9664\u7f13\u5b58\uff0c\u52a0\u8f7d\u94fe\u63a5\uff1a" + newUrl)
                val binding = patientList.binding
                binding!!
                binding.webview.loadUrl(newUrl)
                // The flag is set only after loadUrl has been issued on the binding's web view.
                patientList.isLoaded = true
                Unit
            }
            11 -> {
                val naviFragment = capturedValue as NaviFragment
                val binding = naviFragment.binding
                // The !! checks on this binding throw if the fragment's view is gone.
                binding!!
                // 0 = VISIBLE, 8 = GONE
                binding.loadingView.visibility = View.VISIBLE
                val binding2 = naviFragment.binding
                binding2!!
                binding2.contentView.visibility = View.GONE
                Unit
            }
            13 -> {
                val dialog = capturedValue as LoginDialogFragment
                // The dialog flag is passed with a fixed task key and 0, along with two
                // ResultCallback instances on this dialog, told apart by tags 4 and 5.
                dialog.viewModel.submitTask(dialog.dialogFlag, "26_NEW_YEAR", 0, ResultCallback(dialog, 4), ResultCallback(dialog, 5))
                Unit
            }
            14 -> {
                val fragment = capturedValue
                fragment as PhoneInputFragment
                val smsViewModel = fragment.smsViewModel
                val sendState = smsViewModel.sendState
                // The send state is set to true before submitPhone runs, so anything observing it
                // sees the change first.
                sendState.value = true
                fragment.submitPhone()
                Unit
            }
            15 -> {
                val fragment = capturedValue as ResetPasswordFragment
                val navArgs = NavHostFragment.findNavController(fragment)
                val binding = fragment.binding!!
                // The binding's third view must be an EditText or the cast throws. Its text is
                // passed as the navigation argument.
                val email = (binding.third as EditText).text.toString()
                navArgs.navigate(ResetPasswordToNewPasswordAction(email))
                Unit
            }
            16 -> {
                val fragment = capturedValue
                fragment as ToolsTabFragment
                // The stored URL is cleared before the view model starts fetching a new one.
                fragment._url = ""
                val viewModel = fragment.viewModel
                viewModel as ToolsTabViewModel
                viewModel.fetchAuthUrlCoroutine()
                Unit
            }
            else -> {
                val ctx = (capturedValue as Context)
                try {
                    val intent = Intent("android.intent.action.VIEW_DOWNLOADS")
                    intent.setFlags(268435456)
                    // If startActivity throws, for instance when no activity handles this action,
                    // any Exception is caught and a toast with a string resource is shown instead.
                    ctx.startActivity(intent)
                } catch (e: Exception) {
                    UiHelpers.showToast(ctx, ctx.getString(2131886650))
                }
                Unit
            }
        }
    }
}
