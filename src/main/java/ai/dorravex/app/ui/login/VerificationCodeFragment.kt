/*
 * Runs a verification-code screen for a phone number passed as a navigation argument. A hidden
 * EditText takes the typed code, and updateCodeDisplay mirrors it into six TextViews while moving
 * the highlighted box. Code sending is rate limited per phone number through timestamps in
 * rateLimitViewModel.sentCodes, with SendCodeCountdownTimer running for what is left of a 60 000
 * ms window. onPause cancels the timer and onResume restarts it from the stored time. verifyCode
 * turns a matching code into TokenParams and launches AuthViewModel.login, while loginResult and
 * validateResult are observed through VerifyCodeCallback.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import android.os.Bundle
import android.os.CountDownTimer
import androidx.fragment.app.createViewModelLazy
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import app.auth.TokenParams
import app.callbacks.CallbackWrapper
import androidx.viewbinding.ViewBindings
import app.callbacks.ProviderLambda
import app.callbacks.ViewModelStoreLambda
import databinding.VerificationCodeBinding
import app.dialog.FieldTextWatcher
import androidx.fragment.app.Fragment
import app.helpers.AppUtils
import app.helpers.UiHelpers
import kotlinx.coroutines.launch
import app.login.AuthViewModel
import app.login.CodeBackspaceListener
import app.login.CodeDisplayClickListener
import app.login.CodePasteLongClickListener
import app.login.FragmentArgumentsSupplier
import app.login.FragmentViewModelSource
import app.login.ResetPasswordViewModel
import app.login.SendCodeCountdownTimer
import app.login.VerificationCodeClickListener
import app.login.VerificationCodeFragmentArgs
import app.login.VerifyCodeCallback
import titlebar.TitleBarBinding
import androidx.navigation.fragment.navArgs
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

class VerificationCodeFragment : Fragment() {
    /**
     * Backing field for binding; the getter's !! throws when it is read before onCreateView or
     * after onDestroyView.
     */
    var _binding: VerificationCodeBinding? = null
    val binding get() = _binding!!
    val args: VerificationCodeFragmentArgs by navArgs()

    /**
     * One lazily produced owner feeds the store, extras and factory producers, so all three
     * resolve against the same owner.
     */
    val verificationViewModel: AuthViewModel by run {
        val ownerProducer = FragmentViewModelSource(this, 3)
        val owner = lazy(LazyThreadSafetyMode.NONE, ProviderLambda(17, ownerProducer))
        createViewModelLazy(
            AuthViewModel::class,
            ViewModelStoreLambda(owner, 20) as () -> ViewModelStore,
            ViewModelStoreLambda(owner, 21) as () -> CreationExtras,
            LoginBottomSheetDialogViewModelsDefault5(this, owner) as () -> ViewModelProvider.Factory
        )
    }
    /**
     * Holds sentCodes, the map from phone number to the time a code was last sent, which both
     * startResendCountdown and onResume read.
     */
    val rateLimitViewModel: ResetPasswordViewModel by createViewModelLazy(
        ResetPasswordViewModel::class,
        FragmentViewModelSource(this, 0) as () -> ViewModelStore,
        FragmentViewModelSource(this, 1) as () -> CreationExtras,
        FragmentViewModelSource(this, 2) as () -> ViewModelProvider.Factory
    )

    /**
     * Null until startResendCountdown first runs; onResume treats null as no countdown to restart.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * While true, a call that starts a full 60 s timer sends no further code; it returns to false
     * only when a call lands inside the window.
     */
    var codeSent = false
    lateinit var codeDisplays: List<TextView>
    /**
     * Index of the highlighted box; 6 means all boxes are filled and none is highlighted.
     */
    var selectedIndex = 0
    /**
     * Time of the last login request made by verifyCode; starting at 0 lets the first attempt
     * through.
     */
    var lastVerifyTime: Long = 0
    /**
     * Guards the two observe calls in onViewCreated so they are registered once until onPause
     * clears the flag.
     */
    var listenersAttached = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_verification_code, container, false)
        // ID of the view being looked up, reported if it is missing
        var missingId = 2131296351
        // missingId follows each lookup so the exception names the first absent view; every view
        // in the chain must exist.
        val toolbarView = ViewBindings.findChildViewById<View>(view, 2131296351)
        if (toolbarView != null) {
            val toolbar = TitleBarBinding.bind(toolbarView)
            missingId = 2131296535
            val etCode = ViewBindings.findChildViewById<View>(view, 2131296535) as EditText?
            if (etCode != null) {
                missingId = 2131297032
                val tvCode1 = ViewBindings.findChildViewById<View>(view, 2131297032) as TextView?
                if (tvCode1 != null) {
                    missingId = 2131297033
                    val tvCode2 = ViewBindings.findChildViewById<View>(view, 2131297033) as TextView?
                    if (tvCode2 != null) {
                        missingId = 2131297034
                        val tvCode3 = ViewBindings.findChildViewById<View>(view, 2131297034) as TextView?
                        if (tvCode3 != null) {
                            missingId = 2131297035
                            val tvCode4 = ViewBindings.findChildViewById<View>(view, 2131297035) as TextView?
                            if (tvCode4 != null) {
                                missingId = 2131297036
                                val tvCode5 = ViewBindings.findChildViewById<View>(view, 2131297036) as TextView?
                                if (tvCode5 != null) {
                                    missingId = 2131297037
                                    val tvCode6 = ViewBindings.findChildViewById<View>(view, 2131297037) as TextView?
                                    if (tvCode6 != null) {
                                        missingId = 2131297048
                                        val tvResend = ViewBindings.findChildViewById<View>(view, 2131297048) as TextView?
                                        if (tvResend != null) {
                                            missingId = 2131297124
                                            val tvPhone = ViewBindings.findChildViewById<View>(view, 2131297124) as TextView?
                                            if (tvPhone != null) {
                                                val root = view as LinearLayout
                                                _binding = VerificationCodeBinding(
                                                    root, toolbar, etCode, tvCode1, tvCode2, tvCode3,
                                                    tvCode4, tvCode5, tvCode6, tvResend, tvPhone
                                                )
                                                return root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onPause() {
        // Cancelling only stops the ticks; the field still holds the timer, and onResume takes a
        // non-null value as a sign that a countdown was running.
        countDownTimer?.cancel()
        // Observers are attached again on the next onViewCreated
        listenersAttached = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the countdown that onPause cancelled, for whatever time is left of the 60 s window.
        if (countDownTimer == null) return
        countDownTimer?.cancel()
        // A missing entry reads as 0, which makes remaining negative, so the resend button is
        // shown. Example: a code sent 45 000 ms ago leaves 60 000 − 45 000 = 15 000 ms for the new
        // timer.
        val lastSent = rateLimitViewModel.sentCodes[phoneArgs().phoneNumber] as Long? ?: 0L
        val remaining = 60_000L - (System.currentTimeMillis() - lastSent)
        if (remaining > 0L) {
            countDownTimer = SendCodeCountdownTimer(remaining, this).start()
        } else {
            showResendButton()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.tvTitle.text = ""
        binding.toolbar.root.setBackgroundColor(requireContext().getColor(R.color.background_login))
        binding.toolbar.ivBack.setOnClickListener(VerificationCodeClickListener(this, 0))
        // The prefix is for display only; requests use the bare phoneNumber.
        val phoneText = "+86" + phoneArgs().phoneNumber
        val tvPhone = binding.tvPhone
        tvPhone.text = getString(R.string.verification_model_desc)
        tvPhone.append(" ")
        val spannablePhone = SpannableString(phoneText)
        // Colours the whole prefixed number, from 0 to its length, and leaves the description text
        // before it unchanged.
        spannablePhone.setSpan(
            ForegroundColorSpan(requireContext().getColor(R.color.primary)),
            0,
            phoneText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvPhone.append(spannablePhone)
        tvPhone.movementMethod = LinkMovementMethod.getInstance()
        
        // 初始化验证码显示框
        codeDisplays = listOf<TextView>(
            binding.tvCode1, binding.tvCode2, binding.tvCode3,
            binding.tvCode4, binding.tvCode5, binding.tvCode6
        )

        // 初始化输入框显示
        updateCodeDisplay("")
        
        // 设置输入框
        val hiddenInput = binding.etVerifyCode
        // The hidden field takes all input. Selection, long press and the cursor are turned off on
        // it, and it takes focus so typed characters reach it.
        hiddenInput.setTextIsSelectable(false)
        hiddenInput.isLongClickable = false
        hiddenInput.isCursorVisible = false
        hiddenInput.requestFocus()
        
        // 添加输入监听器
        hiddenInput.addTextChangedListener(FieldTextWatcher(5, this))
        
        // 添加按键监听器
        hiddenInput.setOnKeyListener(CodeBackspaceListener(this))
        
        // 设置验证码显示框的点击事件
        codeDisplays.forEachIndexed { index, textView ->
            textView.isClickable = true
            textView.isLongClickable = true
            // The boxes never take focus, so focus stays on the hidden field while the boxes
            // handle taps and long presses.
            textView.isFocusable = false
            textView.isFocusableInTouchMode = false
            // 添加点击监听器
            textView.setOnClickListener(CodeDisplayClickListener(this, index))
            // 添加长按监听器
            textView.setOnLongClickListener(CodePasteLongClickListener(this))
        }
        
        binding.resendButton.setOnClickListener(VerificationCodeClickListener(this, 1))
        if (!listenersAttached) {
            verificationViewModel.loginResult.observe(
                viewLifecycleOwner,
                CallbackWrapper(8, VerifyCodeCallback(this, 0))
            )
            verificationViewModel.validateResult.observe(
                viewLifecycleOwner,
                CallbackWrapper(8, VerifyCodeCallback(this, 1))
            )
            listenersAttached = true
        }
        // Runs on every view creation; sentCodes and codeSent decide whether a new code is
        // actually sent.
        startResendCountdown()
    }

    fun phoneArgs(): VerificationCodeFragmentArgs = args

    fun verifyCode() {
        // Only trimmed text matching AppUtils.sixDigitCodeRegex goes on; anything else returns
        // without a request.
        binding.etVerifyCode.text.toString().trim().takeIf { AppUtils.sixDigitCodeRegex.matches(it) }?.let { code ->
            var reResult = true
            val currentTime = System.currentTimeMillis()
            // An attempt less than 1000 ms after the last accepted one is dropped, because
            // reResult stays true and the block returns. Example: lastVerifyTime 10 000 and now 10
            // 400 gives 400 < 1000, so no request is made.
            if (currentTime - lastVerifyTime >= 1000) {
                reResult = false
            }

            if (reResult) {
                return
            }

            val viewModel = verificationViewModel
            val params = TokenParams(
                grantType = "mobile",
                mobile = phoneArgs().phoneNumber,
                verificationCode = code,
                inviteCode = phoneArgs().inviteCode
            )
            // Launched in the view model's scope, so the request is bound to the view model's
            // lifetime rather than the fragment view's.
            viewModel.viewModelScope.launch {
                viewModel.login(params)
            }

            // Recorded when the request is launched, not when it finishes, so the 1000 ms gap
            // counts from launch.
            lastVerifyTime = currentTime
        }
    }

    fun showResendButton(){
        context?.let {
            binding.resendButton.setTextColor(it.getColor(R.color.warning))
        }
        binding.resendButton.text = getString(R.string.verification_model_resend)
    }

    /**
     * The dialog has no title and cannot be cancelled, so it closes through the OK button, which
     * dismisses it.
     */
    fun showErrorDialog(message: String) {
        context?.let { ctx ->
            UiHelpers.showConfirmDialog(
                ctx,
                null,
                message,
                getString(R.string.ok),
                cancelable = false,
                positiveCallback = { it.dismiss() },
                negativeCallback = null
            )
        }
    }

    fun startResendCountdown() {
        // Stops any running timer first so that two countdowns never tick at once.
        countDownTimer?.cancel()
        val vm = rateLimitViewModel
        val cacheKey = phoneArgs().phoneNumber
        val lastSent = vm.sentCodes[cacheKey] as Long? ?: 0L
        val elapsed = System.currentTimeMillis() - lastSent
        // Example: a code sent 20 000 ms ago gives elapsed 20 000 < 60 000, so a 40 000 ms timer
        // starts, no code is sent and codeSent is reset. With no entry (0), or 60 000 ms or more
        // elapsed, a full 60 000 ms timer starts.
        if (lastSent > 0L && elapsed < 60_000L) {
            countDownTimer = SendCodeCountdownTimer(60_000L - elapsed, this).start()
            codeSent = false
        } else {
            countDownTimer = SendCodeCountdownTimer(60_000L, this).start()
            // The send time is stored before the request is launched, so a return within 60 s
            // finds it and only resumes the countdown.
            if (!codeSent) {
                codeSent = true
                vm.sentCodes[cacheKey] = System.currentTimeMillis()
                val viewModel = verificationViewModel
                val phoneNumber = phoneArgs().phoneNumber
                viewModel.viewModelScope.launch {
                    viewModel.sendVerificationCode(phoneNumber)
                }
            }
        }
    }
    
    fun updateCodeDisplay(code: String) {
        val length = code.length
        // Every box is cleared and unselected first, so a shorter code also empties boxes left
        // over from a longer one.
        codeDisplays.forEach { textView ->
            textView.text = ""
            textView.isSelected = false
        }
        
        // Characters beyond the sixth box are ignored.
        code.forEachIndexed { index, char ->
            if (index < codeDisplays.size) {
                codeDisplays[index].text = char.toString()
            }
        }
        
        // Highlights the next empty box: length 3 selects index 3, and length 0 selects index 0.
        // Length 6 gives 6, which fails the check below, so no box is highlighted. A length above
        // 6 is clamped to 5, the last box.
        selectedIndex = if (length == 6) 6 else length.coerceAtMost(codeDisplays.size - 1)
        if (selectedIndex < codeDisplays.size) {
            codeDisplays[selectedIndex].isSelected = true
        }
    }

}
