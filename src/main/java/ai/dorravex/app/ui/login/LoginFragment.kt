/*
 * Builds the sign-in screen: an outer fragment with a title bar, a tab strip and a pager, plus two
 * nested fragment classes for an email login form and a sign-up form. Each fragment inflates its
 * layout and looks up every required child, throwing with the resource name of any that is
 * missing. It then keeps those views in a binding object that exists from onCreateView until
 * onDestroyView clears it. onViewCreated wires click, text and focus listeners and LiveData
 * observers on the fragment's AuthViewModel. The submit methods then read the fields and validate
 * them through AppUtils, show or hide each error text, and enable the main button only when every
 * check passes and isFormReady is set.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import app.login.AuthViewModel
import app.login.LoginClickListener
import app.login.LoginResultHandler
import app.login.RegisterClickListener
import app.callbacks.CallbackWrapper
import ai.dorravex.app.utils.AppLogger
import androidx.viewbinding.ViewBindings
import titlebar.TitleBarBinding
import databinding.FragmentSignUpBinding
import databinding.LoginBinding
import app.dialog.FocusListener
import androidx.fragment.app.Fragment
import app.helpers.AppUtils
import holders.FragmentLoginBinding
import listeners.CancelCallAction
import tabs.TabSelectionHandler
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class LoginFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; onViewCreated dereferences it with !!,
     * which holds because onCreateView has just set it.
     */
    var binding: FragmentLoginBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492939, container, false)
        // Local helper typed Nothing, so each `?: missing(id)` both throws and lets the lookup
        // result be used as non-null.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val header = ViewBindings.findChildViewById<View>(view, 2131296351) ?: missing(2131296351)
        val headerBinding = TitleBarBinding.bind(header)
        val tabLayout = ViewBindings.findChildViewById(view, 2131296973) as TabLayout? ?: missing(2131296973)
        val viewPager = ViewBindings.findChildViewById(view, 2131297150) as ViewPager2? ?: missing(2131297150)
        val root = view as LinearLayout
        // The binding is stored before returning so that onViewCreated, which runs next, can read
        // it.
        val binding = FragmentLoginBinding(root, headerBinding, tabLayout, viewPager, 13)
        this.binding = binding
        return root
    }

    override fun onDestroyView() {
        // Cleared so the fragment does not hold the destroyed view hierarchy while it sits on the
        // back stack.
        this.binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding!!
        binding.header.tvTitle.text = getString(R.string.lg_sign_in)
        // The back arrow closes the whole hosting activity rather than popping a navigation step.
        binding.header.ivBack
            .setOnClickListener { activity?.finish() }

        // The adapter gets this fragment, and the tab listener is added before the mediator is
        // attached.
        val adapter = AnimBuilder(this)
        (binding.viewPager as ViewPager2).adapter = adapter
        (binding.tabLayout as TabLayout).addOnTabSelectedListener(TabSelectionHandler(1, this))

        // Link the tabs with the pager so that both follow the selected page
        val tabLayout = binding.tabLayout as TabLayout
        val viewPager = binding.viewPager as ViewPager2
        // Attaching the mediator creates one tab per adapter page. Position 0 gets the first title
        // and every other position the second; with two pages, page 1 gets the second title.
        TabLayoutMediator(tabLayout, viewPager) { tab, pos -> tab.text = getString(if (pos == 0) 2131886716 else 2131886740) }.attach()
    }

    class EmailLoginFragment : Fragment() {
        var binding: LoginBinding? = null
        var isLoading = false
        /**
         * Gates the continue button together with email validity; submitEmailLogin reads it but
         * never sets it.
         */
        var isFormReady = false
        /**
         * viewModels() scopes the AuthViewModel to this fragment, so EmailLoginFragment and
         * SignUpFragment each get their own instance and share no state through it.
         */
        val viewModel by viewModels<AuthViewModel>()
        /**
         * Lazy, so no Handler exists until the debounced email validation first uses it.
         */
        private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

        override fun onDestroyView() {
            super.onDestroyView()
            // Drops every pending message on this handler, including anything the debounced
            // validation posted, so nothing queued runs after binding is set to null.
            handler.removeCallbacksAndMessages(null)
            binding = null
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = inflater.inflate(2131492932, container, false)
            fun missing(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

            val secondaryButton =
                ViewBindings.findChildViewById(view, 2131296386) as MaterialButton? ?: missing(2131296386)
            val continueButton =
                ViewBindings.findChildViewById(view, 2131296389) as MaterialButton? ?: missing(2131296389)
            val etEmail = ViewBindings.findChildViewById(view, 2131296525) as EditText? ?: missing(2131296525)
            val etPassword = ViewBindings.findChildViewById(view, 2131296530) as EditText? ?: missing(2131296530)
            val ivExtra = ViewBindings.findChildViewById(view, 2131296598) as ImageView? ?: missing(2131296598)
            val ivAction = ViewBindings.findChildViewById(view, 2131296624) as ImageView? ?: missing(2131296624)
            val firstStepLayout =
                ViewBindings.findChildViewById(view, 2131296656) as LinearLayout? ?: missing(2131296656)
            val secondStepLayout =
                ViewBindings.findChildViewById(view, 2131296659) as LinearLayout? ?: missing(2131296659)
            val root = view as FrameLayout
            val emailLabel = ViewBindings.findChildViewById(view, 2131297064) as TextView? ?: missing(2131297064)
            val emailError = ViewBindings.findChildViewById(view, 2131297065) as TextView? ?: missing(2131297065)
            val passwordError = ViewBindings.findChildViewById(view, 2131297067) as TextView? ?: missing(2131297067)
            val actionText = ViewBindings.findChildViewById(view, 2131297080) as TextView? ?: missing(2131297080)

            // Unlike the other bindings, this one is built empty and filled field by field; every
            // field must be assigned before onViewCreated casts and uses it.
            val binding = LoginBinding(0)
            binding.secondaryButton = secondaryButton
            binding.continueButton = continueButton
            binding.etEmail = etEmail
            binding.etPassword = etPassword
            binding.ivExtra = ivExtra
            binding.ivAction = ivAction
            binding.firstStepLayout = firstStepLayout
            binding.secondStepLayout = secondStepLayout
            binding.emailLabel = emailLabel
            binding.emailError = emailError
            binding.passwordError = passwordError
            binding.actionText = actionText
            this.binding = binding
            return root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val binding = binding!!

            (binding.actionText as TextView).setOnClickListener(
                LoginClickListener(this, 0)
            )
            // Both observers are tied to viewLifecycleOwner, so they stop when the view is
            // destroyed and are registered fresh each time the view is recreated, without piling
            // up.
            viewModel.emailCheckResult.observe(
                viewLifecycleOwner,
                CallbackWrapper(5, LoginResultHandler(this, 0))
            )
            viewModel.registerResult.observe(
                viewLifecycleOwner,
                CallbackWrapper(5, LoginResultHandler(this, 1))
            )

            // Email edits are validated through the shared handler; LoginResultHandler with index
            // 2 receives the debounced result.
            with(AppUtils) { (binding.etEmail as EditText).addDebouncedValidation(handler, LoginResultHandler(this@EmailLoginFragment, 2)) }
            (binding.ivAction as ImageView).setOnClickListener(
                LoginClickListener(this, 1)
            )
            (binding.etPassword as EditText).addTextChangedListener(
                PasswordTextWatcher(this)
            )
            (binding.continueButton as MaterialButton).setOnClickListener(
                LoginClickListener(this, 2)
            )
            (binding.ivExtra as ImageView).setOnClickListener(
                LoginClickListener(this, 3)
            )
            (binding.secondaryButton as MaterialButton).setOnClickListener(
                LoginClickListener(this, 4)
            )
            (binding.secondStepLayout as LinearLayout).visibility = View.GONE

        }


        /**
         * Copies the typed email into emailLabel, then validates it and updates the error text and
         * continue button. If onSuccess is given, it is called instead of the email check;
         * otherwise viewModel.checkEmail runs only for a valid address. Throws if called after
         * onDestroyView, because binding is then null.
         */
        fun submitEmailLogin(onSuccess: (() -> Unit)?) {
            val binding = binding!!
            (binding.emailLabel as TextView).text = (binding.etEmail as EditText).text
            val email = (binding.etEmail as EditText).text.toString()

            // The error text is cleared when the email is valid, so a later visibility change
            // never shows a stale message.
            val isEmailValid = AppUtils.isValidEmail(email)
            (binding.emailError as TextView).text =
                if (isEmailValid) "" else getString(R.string.lg_invalid_email)
            // An empty field never shows the error, so the user sees no complaint before typing. A
            // non-empty invalid entry shows it.
            if (email.isEmpty()) {
                (binding.emailError as TextView).visibility = View.GONE
            } else {
                (binding.emailError as TextView).visibility = if (!isEmailValid) View.VISIBLE else View.GONE
            }
            (binding.continueButton as MaterialButton).isEnabled = isEmailValid && isFormReady

            if (onSuccess != null) {
                onSuccess()
            } else if (isEmailValid) {
                // Reached only without onSuccess; the outcome arrives later through the
                // emailCheckResult observer set up in onViewCreated.
                viewModel.checkEmail(email)
            }
        }
    }

    /**
     * Sign-up form with email, password and nickname fields, each with its own error text.
     */
    class SignUpFragment : Fragment() {
        var binding: FragmentSignUpBinding? = null
        var isLoading = false
        /**
         * Read as the last condition for enabling submitButton; submitSignUp never changes it.
         */
        var isFormReady = false
        val viewModel by viewModels<AuthViewModel>()

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            val view = inflater.inflate(2131492933, container, false)
            fun missing(id: Int): Nothing =
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

            val submitButton = ViewBindings.findChildViewById(view, 2131296396) as MaterialButton? ?: missing(2131296396)
            val etEmail = ViewBindings.findChildViewById(view, 2131296525) as EditText? ?: missing(2131296525)
            val etNickname = ViewBindings.findChildViewById(view, 2131296529) as EditText? ?: missing(2131296529)
            val etPassword = ViewBindings.findChildViewById(view, 2131296530) as EditText? ?: missing(2131296530)
            val ivAction = ViewBindings.findChildViewById(view, 2131296624) as ImageView? ?: missing(2131296624)
            val root = view as NestedScrollView
            val emailError = ViewBindings.findChildViewById(view, 2131297065) as TextView? ?: missing(2131297065)
            val nicknameError = ViewBindings.findChildViewById(view, 2131297066) as TextView? ?: missing(2131297066)
            val passwordError = ViewBindings.findChildViewById(view, 2131297067) as TextView? ?: missing(2131297067)

            val binding = FragmentSignUpBinding(
                root, submitButton, etEmail, etNickname, etPassword,
                ivAction, emailError, nicknameError, passwordError
            )
            this.binding = binding
            return root
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val binding = binding!!


            // The submit button and ivAction share one listener class, told apart by the index 0
            // or 1.
            binding.submitButton.setOnClickListener(
                RegisterClickListener(this, 0)
            )
            binding.ivAction.setOnClickListener(
                RegisterClickListener(this, 1)
            )

            // One watcher instance is attached to the email, password and nickname fields, so an
            // edit in any of them reaches the same callback.
            val textWatcher = CookieRemovalCallback(this)
            binding.etEmail.addTextChangedListener(textWatcher)
            // The email field also reacts to focus changes, separately from its text watcher.
            binding.etEmail.onFocusChangeListener = FocusListener(3, this)

            (binding.etPassword as EditText).addTextChangedListener(textWatcher)
            (binding.etNickname as EditText).addTextChangedListener(textWatcher)

            // Tied to viewLifecycleOwner, so results delivered after the view is destroyed are not
            // handled.
            viewModel.emailCheckResult.observe(
                viewLifecycleOwner,
                CallbackWrapper(5, CancelCallAction(11, this))
            )
        }

        /**
         * Validates all three fields, logs the flags, updates each error text and its visibility,
         * and enables submitButton only when all three pass and isFormReady is true. onSuccess is
         * called whenever it is non-null, whatever the validation result; this method itself
         * starts no request.
         */
        fun submitSignUp(onSuccess: (() -> Unit)?) {
            val binding = binding!!
            val email = binding.etEmail.text.toString()
            val password = (binding.etPassword as EditText).text.toString()
            // The etNickname field holds the nickname, and nicknameError reports on it.
            val nickname = binding.etNickname.text.toString()
            val isEmailValid = AppUtils.isValidEmail(email)
            // The password must match passwordRegex as a whole, because matches() tests the full
            // string rather than searching within it.
            val isPasswordValid = AppUtils.passwordRegex.matches(password)
            // The nickname is checked against maxLengthRegex with the same full-string matching.
            val isNicknameValid = AppUtils.maxLengthRegex.matches(nickname)
            // Logs the three flags in order: email, password, nickname. For example,
            // "true,false,true".
            AppLogger.log(
                this,
                "$isEmailValid,$isPasswordValid,$isNicknameValid"
            )
            binding.emailError.text = if (isEmailValid) "" else getString(R.string.lg_invalid_email)
            // Each field follows the same rule: hidden while empty, and otherwise shown only when
            // invalid. With a valid email, a non-empty password that fails passwordRegex and an
            // empty nickname, only passwordError is visible.
            if (email.isEmpty()) {
                binding.emailError.visibility = View.GONE
            } else {
                binding.emailError.visibility = if (isEmailValid) View.GONE else View.VISIBLE
            }
            binding.passwordError.text = if (isPasswordValid) "" else getString(R.string.lg_password_length)
            if (password.isEmpty()) {
                binding.passwordError.visibility = View.GONE
            } else {
                binding.passwordError.visibility = if (isPasswordValid) View.GONE else View.VISIBLE
            }
            binding.nicknameError.text = if (isNicknameValid) "" else getString(R.string.lg_confirm_password)
            if (nickname.isEmpty()) {
                binding.nicknameError.visibility = View.GONE
            } else {
                binding.nicknameError.visibility = if (isNicknameValid) View.GONE else View.VISIBLE
            }
            // All four conditions must hold; in the example above the password failure alone keeps
            // the button disabled.
            binding.submitButton.isEnabled = isEmailValid && isPasswordValid && isNicknameValid && isFormReady

            // The callback runs even when a field is invalid, so the caller must check the button
            // state or the flags itself.
            if (onSuccess != null) {
                onSuccess()
            }
        }
    }
}
