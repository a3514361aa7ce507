package ai.dorravex.app.ui.login

import H0.y_2
import a.b_2
import ai.dorravex.app.R
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import app.login.AuthViewModel
import app.login.SendCodeCountdownTimer
import app.login.VerifyEmailArgs
import app.login.VerifyEmailClickListener
import app.login.VerifyEmailResultHandler
import bindings.ContactUsBinding
import app.callbacks.CallbackWrapper
import com.google.android.material.button.MaterialButton
import com.tencent.mmkv.MMKV
import fragmentbindings.VerifyEmailBinding
import task.DeferredAction
import app.dialog.FieldTextWatcher

class VerifyEmailFragment : y_2() {

    private val navArgs by navArgs<VerifyEmailArgs>()
    private val verifyViewModel by viewModels<AuthViewModel>()

    private var countDownTimer: CountDownTimer? = null
    private var timeLeftMillis: Long = 60000 // 60s 毫秒格式
    private var sendCodeStarted = false

    private var _binding: VerifyEmailBinding? = null
    private val binding get() = _binding!!

    override fun C(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492948, container, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = 2131296351
        // missingId is set to each ID just before its lookup, so the exception below names the
        // first view that came back null.
        val titleBarView = b_2.l(2131296351, view)
        if (titleBarView != null) {
            val titleBar = ContactUsBinding.bind(titleBarView)
            missingId = 2131296400
            val verifyBtn = b_2.l(2131296400, view) as MaterialButton?
            if (verifyBtn != null) {
                missingId = 2131296535
                val verificationCode = b_2.l(2131296535, view) as EditText?
                if (verificationCode != null) {
                    missingId = 2131297048
                    val emailTv = b_2.l(2131297048, view) as TextView?
                    if (emailTv != null) {
                        missingId = 2131297064
                        val errorTip = b_2.l(2131297064, view) as TextView?
                        if (errorTip != null) {
                            missingId = 2131297070
                            val resend = b_2.l(2131297070, view) as TextView?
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
                                if (savedInstanceState != null) {
                                    // Restores the value written in L under "timeLeft", or 60000
                                    // if it is absent. Every startCountdown call overwrites it
                                    // again.
                                    timeLeftMillis = savedInstanceState.getLong("timeLeft", 60000)
                                }
                                return binding.root as LinearLayout
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun D() {
        // The timer was built with this fragment, so it is cancelled first to stop further
        // callbacks into it.
        countDownTimer?.cancel()
        super.D()
    }

    override fun E() {
        super.E()
        // From here on, binding throws until the view is inflated again, so late callbacks must
        // read _binding.
        _binding = null
    }

    override fun J() {
        super.J()
    }

    override fun K() {
        super.K()
        // This runs on every K. startCountdown cancels the previous timer first, so repeated calls
        // do not stack timers.
        startCountdown()
    }

    override fun L(outState: Bundle) {
        // C reads this back under the same key.
        outState.putLong("timeLeft", timeLeftMillis)
    }


    override fun O(view: View, savedInstanceState: Bundle?) {

        ((binding.titleBar as ContactUsBinding).textView as TextView).text = q(R.string.verify_your_email)
        ((binding.titleBar as ContactUsBinding).button as ImageView).setOnClickListener(VerifyEmailClickListener(this, 0))
        (binding.resend as TextView).setOnClickListener(VerifyEmailClickListener(this, 1))
        (binding.verifyBtn as MaterialButton).setOnClickListener(VerifyEmailClickListener(this, 2))

        (binding.emailTv as TextView).text = navArgs.email
        val fieldTextWatcher = FieldTextWatcher(6, this)
        (binding.verificationCode as EditText).addTextChangedListener(fieldTextWatcher)


        verifyViewModel.verifyResult.e(s(), CallbackWrapper(9, VerifyEmailResultHandler(this, 0)))

        verifyViewModel.resendResult.e(s(), CallbackWrapper(9, VerifyEmailResultHandler(this, 1)))

    }

    fun startCountdown() {
        val countdownPrefs = MMKV.mmkvWithID("CountdownPrefs")
        // This is positive only while decodeLong("endTime") lies ahead of the current time. For example, 25000 ms
        // ahead gives a 25 s countdown.
        val remainingMillis = countdownPrefs.decodeLong("endTime") - System.currentTimeMillis()

        if (remainingMillis > 0) {
            timeLeftMillis = remainingMillis
        } else {
            // With no time left, the countdown restarts from the full 60 s. It stores a new end of
            // now + 60000 and clears sendCode.
            timeLeftMillis = 60000
            MMKV.mmkvWithID("CountdownPrefsVerify").encode("endTime", System.currentTimeMillis() + 60000)
            MMKV.mmkvWithID("CountdownPrefsVerify").encode("sendCode", false)
        }

        // Only one timer may run at a time.
        countDownTimer?.cancel()
        countDownTimer = SendCodeCountdownTimer(this, timeLeftMillis, 2).start()
        // The code is requested at most once per fragment instance, and only while the "sendCode"
        // value read here is false.
        if (!sendCodeStarted) {
            sendCodeStarted = true
            val savedSendCode = MMKV.mmkvWithID("CountdownPrefs").decodeBool("sendCode")
            if (!savedSendCode) {
                val sendCodePrefs = MMKV.mmkvWithID("CountdownPrefsVerify")
                // The flag is stored before the request is made.
                sendCodePrefs.encode("sendCode", true)
                verifyViewModel.sendCode(navArgs.email, "register")
            }
            (binding.resend as TextView).postDelayed(DeferredAction(22, this), 300)

        }
        // m() can be null, so the gray resend color is applied only when it is present.
        val context = m()
        if (context != null) {
            (binding.resend as TextView).setTextColor(context.getColor(R.color.gray))
        }
    }
}
