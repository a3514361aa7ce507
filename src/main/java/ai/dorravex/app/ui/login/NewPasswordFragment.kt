/*
 * Runs the new-password step of a reset: it shows the email from the navigation args, asks the
 * AuthViewModel for a verification code, and sends the email, the new password and the code as a
 * ResetPasswordRequest. A 60-second send window is stored in MMKV as an absolute end time.
 * startCountdown reads that time on every resume and on each send-code tap, and it opens a new
 * window and a new code request only once the old window has passed. A shared text watcher enables
 * the confirm button. View-model LiveData set the send-code link's enabled state and colour, and
 * handle both server results.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.viewbinding.ViewBindings

import com.google.android.material.button.MaterialButton
import com.tencent.mmkv.MMKV

import databinding.NewPasswordBinding

import app.login.AuthViewModel
import app.login.ResetPasswordRequest
import app.login.NewPasswordArgs
import app.login.NewPasswordResultCallback

import titlebar.TitleBarBinding

/**
 * Screen for setting a new password with a code sent to the email from the nav args. The
 * send-code window is kept in the "CountdownPrefs" MMKV store, so it survives leaving and
 * re-entering the screen.
 */
class NewPasswordFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView. binding throws while this is null, so code
     * that can run after the view is gone, like the delayed click in startCountdown, reads this
     * field instead.
     */
    private var _binding: NewPasswordBinding? = null
    internal val binding get() = _binding!!
    private val args: NewPasswordArgs by navArgs()
    private val resetViewModel: AuthViewModel by viewModels()
    private var countDownTimer: CountDownTimer? = null
    /**
     * Milliseconds left in the current send window. It starts at 60,000, is replaced from the
     * stored end time by startCountdown, drops each second with the timer and becomes 0 when the
     * timer finishes. The isSendingMsg observer acts only while it is above 0.
     */
    internal var timeLeft: Long = 60000
    private var sendCodeRequested = false // 标志位，确保只触发一次
    /**
     * Show/hide state of the two password fields. Both start hidden, and each eye tap flips only
     * its own flag and icon.
     */
    private var passwordVisible = false
    private var confirmVisible = false
    internal var clickLocked = false

    /**
     * Looks up each required child by ID and reassigns id before every lookup, so when a view is
     * absent the exception below names exactly that view. The root is cast to LinearLayout, so the
     * layout's root must be one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_password, container, false)
        var id = R.id.title_bar
        val titleBarView = ViewBindings.findChildViewById<View>(view, id)
        if (titleBarView != null) {
            val titleBar = TitleBarBinding.bind(titleBarView)
            id = R.id.btn_confirm
            val btnConfirm = ViewBindings.findChildViewById<MaterialButton>(view, id)
            if (btnConfirm != null) {
                id = R.id.btn_reset
                val btnReset = ViewBindings.findChildViewById<MaterialButton>(view, id)
                if (btnReset != null) {
                    id = R.id.et_code
                    val etCode = ViewBindings.findChildViewById<EditText>(view, id)
                    if (etCode != null) {
                        id = R.id.et_confirm_password
                        val etConfirmPassword = ViewBindings.findChildViewById<EditText>(view, id)
                        if (etConfirmPassword != null) {
                            id = R.id.et_password
                            val etPassword = ViewBindings.findChildViewById<EditText>(view, id)
                            if (etPassword != null) {
                                id = R.id.iv_confirm_eye
                                val ivConfirmEye = ViewBindings.findChildViewById<ImageView>(view, id)
                                if (ivConfirmEye != null) {
                                    id = R.id.iv_password_eye
                                    val ivPasswordEye = ViewBindings.findChildViewById<ImageView>(view, id)
                                    if (ivPasswordEye != null) {
                                        id = R.id.tv_phone
                                        val tvPhone = ViewBindings.findChildViewById<TextView>(view, id)
                                        if (tvPhone != null) {
                                            id = R.id.tv_send_code
                                            val tvSendCode = ViewBindings.findChildViewById<TextView>(view, id)
                                            if (tvSendCode != null) {
                                                id = R.id.tv_code_hint
                                                val tvCodeHint = ViewBindings.findChildViewById<TextView>(view, id)
                                                if (tvCodeHint != null) {
                                                    id = R.id.tv_password_hint
                                                    val tvPasswordHint = ViewBindings.findChildViewById<TextView>(view, id)
                                                    if (tvPasswordHint != null) {
                                                        id = R.id.tv_password_rule
                                                        val tvPasswordRule = ViewBindings.findChildViewById<TextView>(view, id)
                                                        if (tvPasswordRule != null) {
                                                            _binding = NewPasswordBinding(view as LinearLayout, titleBar, btnConfirm, btnReset, etCode,
                                                                etConfirmPassword, etPassword, ivConfirmEye, ivPasswordEye, tvPhone, tvSendCode,
                                                                tvCodeHint, tvPasswordHint, tvPasswordRule)

                                                            // The restored value is what timeLeft holds until
                                                            // onResume calls startCountdown, which derives it
                                                            // again from the stored end time.
                                                            if (savedInstanceState != null) {
                                                                timeLeft = savedInstanceState.getLong("timeLeft", 60000)
                                                            }

                                                            return binding.root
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
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Stopping the timer here and restarting it in onResume keeps the count right because the
     * window is stored as an absolute end time. For example, a 20-second pause with 50,000 ms left
     * makes startCountdown compute about 30,000.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        startCountdown()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putLong("timeLeft", timeLeft)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.titleBar.tvTitle.text = getString(R.string.new_password)
        binding.titleBar.ivBack.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        binding.ivPasswordEye.setOnClickListener {
            passwordVisible = !passwordVisible
            // password_01 is the icon for visible text and password_02 the icon for hidden text.
            // Changing inputType moves the cursor, so the setSelection call after the branch puts
            // it back at the end of the text.
            if (passwordVisible) {
                binding.etPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                binding.ivPasswordEye.setImageResource(R.drawable.password_01)
            } else {
                binding.etPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                binding.ivPasswordEye.setImageResource(R.drawable.password_02)
            }
            binding.etPassword.setSelection(binding.etPassword.text.length)
        }

        binding.ivConfirmEye.setOnClickListener {
            confirmVisible = !confirmVisible
            if (confirmVisible) {
                binding.etConfirmPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                binding.ivConfirmEye.setImageResource(R.drawable.password_01)
            } else {
                binding.etConfirmPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                binding.ivConfirmEye.setImageResource(R.drawable.password_02)
            }
            binding.etConfirmPassword.setSelection(binding.etConfirmPassword.text.length)
        }

        // Tapping the link reruns startCountdown. Inside a live window it only restarts the timer.
        // After the window has run out it opens a new window and may request a code.
        binding.tvSendCode.setOnClickListener {
            startCountdown()
        }

        // When the two password entries differ, the tap does nothing. Otherwise the confirm
        // field's text goes to the server with the email from the args and the entered code; at
        // that point it equals the password field.
        binding.btnConfirm.setOnClickListener {
            val confirmPassword = binding.etConfirmPassword.text.toString()
            if (binding.etPassword.text.toString() != confirmPassword) return@setOnClickListener
            val code = binding.etCode.text.toString()
            resetViewModel.resetPassword(ResetPasswordRequest(args.email, confirmPassword, code))
        }

        // Clearing the fields also fires the shared text watcher, which disables the confirm
        // button again.
        binding.btnReset.setOnClickListener {
            binding.etPassword.setText("")
            binding.etConfirmPassword.setText("")
            binding.etCode.setText("")
        }

        binding.tvPhone.text = args.email

        // 三个输入框共用同一个监听，内容都不为空时才可提交
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.btnConfirm.isEnabled = binding.etPassword.text.isNotEmpty() &&
                        binding.etConfirmPassword.text.isNotEmpty() && binding.etCode.text.isNotEmpty()
            }
        }
        binding.etPassword.addTextChangedListener(textWatcher)
        binding.etConfirmPassword.addTextChangedListener(textWatcher)
        binding.etCode.addTextChangedListener(textWatcher)

        // A true isPhoneEmpty disables the send-code link; false or null leaves it enabled.
        val isPhoneEmptyObserver = Observer<Any?> { isPhoneEmpty ->
            binding.tvSendCode.isEnabled = isPhoneEmpty != true
        }
        resetViewModel.isPhoneEmpty.observe(viewLifecycleOwner, isPhoneEmptyObserver)

        // While a code request is in flight and the window has time left, the timer is stopped and
        // the link turns grey. The next startCountdown call sets the colour back to main_blue_op5.
        val isSendingMsgObserver = Observer<Any?> { isSendingMsg ->
            if (isSendingMsg == true && timeLeft > 0L) {
                countDownTimer?.cancel()
                binding.tvSendCode.setTextColor(requireContext().getColor(R.color.gray_4d4d4d))
            }
        }
        resetViewModel.isSendingMsg.observe(viewLifecycleOwner, isSendingMsgObserver)

        // The code request's result (its refusal shown under the code) and the reset's (back to sign-in, or the server's message).
        resetViewModel.verificationCodeResult.observe(viewLifecycleOwner, Observer(NewPasswordResultCallback(this, 0)))
        resetViewModel.resetPasswordResult.observe(viewLifecycleOwner, Observer(NewPasswordResultCallback(this, 1)))
    }

    private fun startCountdown() {
        // Example: with a stored end time 40,000 ms ahead, timeLeft becomes 40,000 and the old
        // window continues. At or past the end time, a fresh 60,000 ms window is stored, the
        // "sendCode" mark is reset to false and sendCodeRequested is cleared, which lets the block
        // below send a new code.
        val mmkv = MMKV.mmkvWithID("CountdownPrefs")
        val endTime = mmkv.decodeLong("endTime")
        val currentTime = System.currentTimeMillis()
        val remainingTime = endTime - currentTime
        if (remainingTime > 0) {
            timeLeft = remainingTime
        } else {
            timeLeft = 60000
            MMKV.mmkvWithID("CountdownPrefs").encode("endTime", System.currentTimeMillis() + 60000)
            MMKV.mmkvWithID("CountdownPrefs").encode("sendCode", false)
            sendCodeRequested = false
        }

        // This method runs on each resume and each link tap, so cancelling first means only one
        // timer at a time writes timeLeft. The timer only updates timeLeft and changes no view.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(timeLeft, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeft = millisUntilFinished
            }

            override fun onFinish() {
                timeLeft = 0L
            }
        }.start()

        // sendCodeRequested is cleared whenever a fresh window starts, so this block runs at
        // most once per window. The delayed performClick re-enters startCountdown through the
        // tvSendCode listener, and at that point the flag is already true, so that call only
        // restarts the timer.
        if (!sendCodeRequested) {
            sendCodeRequested = true // 标记已经请求过，避免重复触发
            // The sendCode request goes out only when the "sendCode" check is false. encode("sendCode",
            // true) runs before the request, so another entry inside the same window skips it.
            if (!MMKV.mmkvWithID("CountdownPrefs").decodeBool("sendCode")) {
                MMKV.mmkvWithID("CountdownPrefs").encode("sendCode", true)
                resetViewModel.sendVerificationCode(args.email, "resetpw")
            }
            // 自动触发 `binding.tvSendCode.performClick()`
            binding.tvSendCode.postDelayed({ _binding?.tvSendCode?.performClick() }, 300L)
        }

        // context is null once the fragment is detached, and then the colour is left as it was.
        context?.let {
            binding.tvSendCode.setTextColor(it.getColor(R.color.main_blue_op5))
        }
    }
}
