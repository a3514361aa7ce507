/*
 * Shows a reset-password screen whose email field is filled from navigation arguments and checked
 * through AuthViewModel. onCreateView builds the binding. onViewCreated wires the toolbar and
 * button, observes emailCheckResult, attaches debounced validation on a main-looper handler and
 * asks for a first check of the current text. validateEmail updates the inline error and calls
 * checkEmail, or a given callback, only for an address that AppUtils.isValidEmail accepts.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.createViewModelLazy
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.callbacks.ProviderLambda
import app.callbacks.ViewModelStoreLambda
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import androidx.fragment.app.Fragment
import app.helpers.AppUtils
import app.login.AuthViewModel
import app.login.FragmentArgumentsSupplier
import app.login.ResetPasswordClickListener
import app.login.ResetPasswordFragmentArgs
import app.login.ResetPasswordResultHandler
import androidx.navigation.fragment.navArgs
import app.callbacks.CallbackWrapper
import viewbinding.FragmentResetPasswordBinding
import titlebar.TitleBarBinding
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

class ResetPasswordFragment : Fragment() {

    /**
     * Nullable because the views exist only between onCreateView and onDestroyView; every use goes
     * through !!, so reading it outside that span throws.
     */
    var binding: FragmentResetPasswordBinding? = null
    val args: ResetPasswordFragmentArgs by navArgs()

    /**
     * Resolved on first access: createViewModelLazy gets producers for the ViewModelStore, the
     * CreationExtras and the factory, all built around the same lazily created owner, so that
     * owner is produced once and shared by the three.
     */
    val resetViewModel: AuthViewModel by run {
        val ownerProducer = ProviderLambda(15, this)
        val owner = lazy(LazyThreadSafetyMode.NONE, ProviderLambda(16, ownerProducer))
        createViewModelLazy(
            AuthViewModel::class,
            ViewModelStoreLambda(owner, 18) as () -> ViewModelStore,
            ViewModelStoreLambda(owner, 19) as () -> CreationExtras,
            LoginBottomSheetDialogViewModelsDefault5(this, owner) as () -> ViewModelProvider.Factory
        )
    }
    /**
     * Created on first use and bound to the main looper, so anything posted through it runs on the
     * UI thread, where the views may be touched.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_reset_password, container, false)
        // ID of the view being looked up, reported if it is missing
        var missingId = 2131296351
        // Required views are looked up one after another. Before each lookup missingId moves to
        // the ID being searched, so when the chain stops, the exception at the end names the first
        // view that was not found.
        val toolbarView = ViewBindings.findChildViewById<View>(view, 2131296351)
        if (toolbarView != null) {
            val toolbar = TitleBarBinding.bind(toolbarView)
            missingId = 2131296393
            val button = ViewBindings.findChildViewById<View>(view, 2131296393) as MaterialButton?
            if (button != null) {
                missingId = 2131296525
                val etEmail = ViewBindings.findChildViewById<View>(view, 2131296525) as EditText?
                if (etEmail != null) {
                    missingId = 2131296870
                    // This view is only checked for presence; it is not passed into the binding.
                    if (ViewBindings.findChildViewById<View>(view, 2131296870) as CircularProgressIndicator? != null) {
                        missingId = 2131297065
                        val tvError = ViewBindings.findChildViewById<View>(view, 2131297065) as TextView?
                        if (tvError != null) {
                            val root = view as LinearLayout
                            binding = FragmentResetPasswordBinding(root, toolbar, button, etEmail, tvError)
                            return root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears everything still queued on the handler before binding is nulled, so no callback
        // left on it runs against a null binding.
        handler.removeCallbacksAndMessages(null)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding!!.toolbar.tvTitle.text = getString(R.string.reset_title)
        binding!!.toolbar.ivBack.setOnClickListener(ResetPasswordClickListener(this, 0))
        (binding!!.button as MaterialButton).setOnClickListener(ResetPasswordClickListener(this, 1))
        with(AppUtils) { (binding!!.contentView as EditText).setTextSafely(args.email) }
        resetViewModel.emailCheckResult.observe(viewLifecycleOwner, CallbackWrapper(10, ResetPasswordResultHandler(this, 0)))
        with(AppUtils) { (binding!!.contentView as EditText).addDebouncedValidation(
            handler,
            ResetPasswordResultHandler(this@ResetPasswordFragment, 1)
        ) }
        // Checks whatever text the field holds at start, without the isValidEmail test that
        // validateEmail applies.
        resetViewModel.checkEmail((binding!!.contentView as EditText).text.toString())
    }

    /**
     * If stateChange is non-null it is invoked instead of checkEmail. Either runs only for a
     * valid email.
     */
    fun validateEmail(stateChange: (() -> Unit)?) {
        (binding!!.contentView as EditText).text.toString().let { email ->
            val isValid = AppUtils.isValidEmail(email)
            (binding!!.textView as TextView).text = if (isValid) {
                ""
            } else {
                getString(R.string.reset_email_error)
            }
            (binding!!.textView as TextView).visibility = when {
                // An empty field hides the error even though error text was set above, so a
                // cleared field shows no message.
                email.isEmpty() -> View.GONE
                isValid -> View.GONE
                else -> View.VISIBLE
            }

            when {
                // When a callback is given, checkEmail is never called here; an invalid address
                // then leads to no call at all.
                stateChange != null -> if (isValid) stateChange()
                isValid -> resetViewModel.checkEmail(email)
            }
        }
    }

}
