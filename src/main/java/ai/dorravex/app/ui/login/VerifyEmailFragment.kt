/*
 * Shows the email-verification screen for the address passed in navigation arguments. Views are
 * bound by hand in onCreateView, and onViewCreated wires click listeners, a code-field watcher and
 * two view-model observers. A 60-second resend window is kept in an MMKV store so it survives the
 * fragment being rebuilt. startCountdown runs on every onResume: it either resumes from the stored
 * end time or opens a new window, and it asks for a code only when the stored flag shows none was
 * sent in that window.
 */
package ai.dorravex.app.ui.login

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import ai.dorravex.app.R
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import app.login.AuthViewModel
import app.login.SendCodeCountdownTimer
import app.login.VerifyEmailFragmentArgs
import app.login.VerifyEmailClickListener
import app.login.VerifyEmailResultHandler
import titlebar.TitleBarBinding
import app.callbacks.CallbackWrapper
import com.google.android.material.button.MaterialButton
import com.tencent.mmkv.MMKV
import fragmentbindings.VerifyEmailBinding
import app.dialog.FieldTextWatcher

class VerifyEmailFragment : Fragment() {

    internal val navArgs by navArgs<VerifyEmailFragmentArgs>()
    internal val verifyViewModel by viewModels<AuthViewModel>()

    /**
     * Kept so a repeated startCountdown can cancel the previous timer and onDestroy can stop the
     * last one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Whatever this holds from the constructor or from saved state, startCountdown always
     * reassigns it before starting a timer.
     */
    internal var timeLeftMillis: Long = 60000 // 60s 毫秒格式
    /**
     * Limits the send-code step to once per fragment instance, even though onResume calls
     * startCountdown on every resume.
     */
    internal var sendCodeStarted = false
    /**
     * Nothing in this class sets it true; it is only cleared, 300 ms after the first
     * startCountdown.
     */
    internal var clickLocked = false

    private var _binding: VerifyEmailBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it may only be used while the
     * view exists.
     */
    internal val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492948, container, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = 2131296351
        // Each lookup is nested inside the previous success, and missingId is updated just before
        // each lookup, so the exception after the chain names the first view not found.
        val titleBarView = ViewBindings.findChildViewById<View>(view, 2131296351)
        if (titleBarView != null) {
            val titleBar = TitleBarBinding.bind(titleBarView)
            missingId = 2131296400
            val verifyBtn = ViewBindings.findChildViewById<View>(view, 2131296400) as MaterialButton?
            if (verifyBtn != null) {
                missingId = 2131296535
                val verificationCode = ViewBindings.findChildViewById<View>(view, 2131296535) as EditText?
                if (verificationCode != null) {
                    missingId = 2131297048
                    val emailTv = ViewBindings.findChildViewById<View>(view, 2131297048) as TextView?
                    if (emailTv != null) {
                        missingId = 2131297064
                        val errorTip = ViewBindings.findChildViewById<View>(view, 2131297064) as TextView?
                        if (errorTip != null) {
                            missingId = 2131297070
                            val resend = ViewBindings.findChildViewById<View>(view, 2131297070) as TextView?
                            if (resend != null) {
                                _binding = VerifyEmailBinding(
                                    view as LinearLayout,
                                    titleBar,
                                    verifyBtn,
                                    verificationCode,
                                    emailTv,
                                    errorTip,
                                    resend
                                )
                                // Only a recreated fragment restores timeLeft; 60000 is also the
                                // fallback when the key is absent.
                                if (savedInstanceState != null) {
                                    timeLeftMillis = savedInstanceState.getLong("timeLeft", 60000)
                                }
                                return binding.root as LinearLayout
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, with missingId holding that view's ID.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        // Stops the last timer from startCountdown when the fragment itself is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the destroyed view hierarchy is not held until the next onCreateView.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen recomputes the time left from the stored end time, not from the
        // in-memory value.
        startCountdown()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onCreateView reads this back under the same key.
        outState.putLong("timeLeft", timeLeftMillis)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.titleBar.tvTitle.text = getString(R.string.verify_your_email)
        binding.titleBar.ivBack.setOnClickListener(VerifyEmailClickListener(this, 0))
        (binding.resend as TextView).setOnClickListener(VerifyEmailClickListener(this, 1))
        (binding.verifyBtn as MaterialButton).setOnClickListener(VerifyEmailClickListener(this, 2))

        (binding.emailTv as TextView).text = navArgs.email
        val fieldTextWatcher = FieldTextWatcher(6, this)
        (binding.verificationCode as EditText).addTextChangedListener(fieldTextWatcher)


        // Bound to viewLifecycleOwner so each observer is removed with the view and added once per
        // new view.
        verifyViewModel.verificationCodeResult.observe(viewLifecycleOwner, CallbackWrapper(9, VerifyEmailResultHandler(this, 0)))

        verifyViewModel.createPostResult.observe(viewLifecycleOwner, CallbackWrapper(9, VerifyEmailResultHandler(this, 1)))

    }

    fun startCountdown() {
        val countdownPrefs = MMKV.mmkvWithID("CountdownPrefsVerify")
        // This is positive only while decodeLong("endTime") lies ahead of the current time. For example, 25000 ms
        // ahead gives a 25 s countdown.
        val remainingMillis = countdownPrefs.decodeLong("endTime") - System.currentTimeMillis()

        // A missing or past end time opens a new window. For example, an end time 5000 ms ago
        // gives remaining -5000, so the timer restarts at 60000 ms and sendCode is reset, letting
        // the send step below run again.
        if (remainingMillis > 0) {
            timeLeftMillis = remainingMillis
        } else {
            timeLeftMillis = 60000
            MMKV.mmkvWithID("CountdownPrefsVerify").encode("endTime", System.currentTimeMillis() + 60000)
            MMKV.mmkvWithID("CountdownPrefsVerify").encode("sendCode", false)
        }

        // Cancelling first keeps one timer alive when onResume calls this repeatedly.
        countDownTimer?.cancel()
        countDownTimer = SendCodeCountdownTimer(this, timeLeftMillis, 2).start()
        if (!sendCodeStarted) {
            sendCodeStarted = true
            // The stored flag blocks a second send within one window. If the fragment is recreated
            // with 25 s left, the window is kept, sendCode is still true, and no request goes out.
            val savedSendCode = MMKV.mmkvWithID("CountdownPrefsVerify").decodeBool("sendCode")
            if (!savedSendCode) {
                val sendCodePrefs = MMKV.mmkvWithID("CountdownPrefsVerify")
                // Written before the request, so any instance created within the same window sees
                // true and skips sending.
                sendCodePrefs.encode("sendCode", true)
                verifyViewModel.sendVerificationCode(navArgs.email, "register")
            }
            (binding.resend as TextView).postDelayed({ clickLocked = false }, 300)

        }
        // getContext is null when the fragment is not attached, so the resend text is greyed only
        // when a context exists.
        val context = getContext()
        if (context != null) {
            (binding.resend as TextView).setTextColor(context.getColor(R.color.gray))
        }
    }
}
