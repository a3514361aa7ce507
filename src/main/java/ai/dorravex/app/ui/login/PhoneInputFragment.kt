/*
 * Collects a phone number for login, plus an invite code when the app config enables it, then
 * moves to the next screen through PhoneNumberAction. A login tap first requires consent, which is
 * kept in an activity-scoped AgreementViewModel and shown as a check icon; without consent an
 * agreement dialog opens instead. With consent, a number that matches AppUtils.phoneRegex
 * navigates at once when no invite code is entered, or waits for the server to accept the code
 * through inviteCodeResult. The terms line carries two clickable spans, the content area is padded
 * above the keyboard, and a successful phone login ends the activity.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings

import com.google.android.material.button.MaterialButton

import databinding.PhoneInputBinding

import kotlinx.coroutines.launch

import login.AgreementViewModel
import app.login.AuthViewModel
import login.PhoneNumberAction
import login.TermsClickableSpan
import app.login.ContextDialogAction

import state.AppState

import titlebar.TitleBarBinding

import app.helpers.AgreementSpan
import app.helpers.AppUtils

class PhoneInputFragment : Fragment() {
    private var _binding: PhoneInputBinding? = null
    /**
     * Valid only from onCreateView to onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment. smsViewModel is scoped to the activity instead, so the agreed flag
     * is shared with the activity's other fragments and survives a rebuild of this view.
     */
    private val viewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An invite code that the server accepts goes on to the code screen with the number and the code.
        // Observed for the fragment's life, not the view's, so coming back from the code screen does not repeat it.
        viewModel.inviteCodeResult.observe(this) { result ->
            if (result.getOrNull()?.takeIf { it.isSuccess() }?.data == true) {
                findNavController().navigate(PhoneNumberAction(binding.etPhone.text.toString(), binding.etInviteCode.text.toString().trim()))
            }
        }
    }

    /**
     * id is updated before each lookup, so the exception names the first missing view. iv_logo
     * must exist but is not kept in the binding.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_phone_input, container, false)
        var id = R.id.title_bar
        val titleBarView = ViewBindings.findChildViewById<View>(view, id)
        if (titleBarView != null) {
            val titleBar = TitleBarBinding.bind(titleBarView)
            id = R.id.btn_login
            val btnLogin = ViewBindings.findChildViewById<MaterialButton>(view, id)
            if (btnLogin != null) {
                id = R.id.iv_agree
                val ivAgree = ViewBindings.findChildViewById<ImageView>(view, id)
                if (ivAgree != null) {
                    id = R.id.et_invite_code
                    val etInviteCode = ViewBindings.findChildViewById<EditText>(view, id)
                    if (etInviteCode != null) {
                        id = R.id.et_phone
                        val etPhone = ViewBindings.findChildViewById<EditText>(view, id)
                        if (etPhone != null) {
                            id = R.id.iv_logo
                            if (ViewBindings.findChildViewById<ImageView>(view, id) != null) {
                                id = R.id.ll_content
                                val llContent = ViewBindings.findChildViewById<LinearLayout>(view, id)
                                if (llContent != null) {
                                    id = R.id.ll_invite_code
                                    val llInviteCode = ViewBindings.findChildViewById<LinearLayout>(view, id)
                                    if (llInviteCode != null) {
                                        id = R.id.tv_tip
                                        val tvTip = ViewBindings.findChildViewById<TextView>(view, id)
                                        if (tvTip != null) {
                                            id = R.id.tv_terms_and_privacy
                                            val tvTermsAndPrivacy = ViewBindings.findChildViewById<TextView>(view, id)
                                            if (tvTermsAndPrivacy != null) {
                                                _binding = PhoneInputBinding(view as ConstraintLayout, titleBar, btnLogin, ivAgree,
                                                    etInviteCode, etPhone, llContent, llInviteCode, tvTip, tvTermsAndPrivacy)

                                                // The terms text is rebuilt each time a view is
                                                // created, before onViewCreated wires up the rest.
                                                registerTermsSpan()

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
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the row is hidden its field stays empty, so onLoginClick takes the path without an
        // invite code.
        binding.llInviteCode.visibility = if (AppState.config.inviteCodeEnabled) View.VISIBLE else View.GONE

        binding.titleBar.tvTitle.text = ""
        binding.titleBar.root.setBackgroundColor(requireContext().getColor(R.color.white))
        // Back closes the whole activity rather than popping this fragment.
        binding.titleBar.ivBack.setOnClickListener {
            activity?.finish()
        }

        // Any non-empty text enables the button; the number's format is checked only on click.
        binding.btnLogin.isEnabled = false// 默认不可用

        binding.tvTip.visibility = View.GONE

        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.btnLogin.isEnabled = !s.isNullOrEmpty()
            }
        })

        binding.ivAgree.setOnClickListener {
            // A null value counts as not agreed, so the first tap sets it to true.
            smsViewModel.agreed.value = smsViewModel.agreed.value != true
            updateAgreeIcon()
        }

        binding.btnLogin.setOnClickListener {
            onLoginClick()
        }

        // Redraws the icon on every change of agreed, including the change made by the agreement
        // dialog's agree button.
        val isLoggedInObserver = Observer<Boolean> {
            updateAgreeIcon()
        }
        smsViewModel.agreed.observe(viewLifecycleOwner, isLoggedInObserver)


        // While the app-wide loading flag is true, the button ignores taps but keeps its enabled
        // look.
        val isLoadingObserver = Observer<Any?> { isLoading ->
            binding.btnLogin.isClickable = isLoading != true
        }
        AppState.isLoading.observe(viewLifecycleOwner, isLoadingObserver)

        val phoneLoginSuccessObserver = Observer<Boolean> { success ->
            if (success == true) {
                Toast.makeText(requireContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show()
                requireActivity().finish()
            }
        }
        viewModel.phoneLoginSuccess.observe(viewLifecycleOwner, phoneLoginSuccessObserver)

        // observe calls back only once agreed has a value. This call draws the icon for the case
        // where agreed has no value yet, which shows as not agreed.
        updateAgreeIcon()

        // 移动键盘监听逻辑
        val rootView = binding.llContent
        // The keyboard's bottom inset becomes llContent's bottom padding, which lifts the form
        // above the keyboard. For example, a 600px keyboard gives 600px of padding, and the
        // padding returns to 0 when the keyboard closes. The insets are returned unchanged, so
        // they still reach other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, imeBottom)
            insets
        }
    }

    internal val smsViewModel: AgreementViewModel by activityViewModels()

    /**
     * Only an explicit true shows the agreed icon; false and null both show disagree.
     */
    private fun updateAgreeIcon() {
        val isChecked = smsViewModel.agreed.value == true
        binding.ivAgree.setImageResource(
            if (isChecked) R.drawable.agreed else R.drawable.disagree
        )
    }

    /**
     * Builds the line as the concat text, the user agreement, the "and" text, then the privacy
     * policy. Each span covers its whole string and passes 0 for the agreement and 1 for the
     * policy. LinkMovementMethod is what lets the TextView deliver taps to these spans.
     */
    private fun registerTermsSpan() {
        val termsAndPolicyText = binding.tvTermsAndPrivacy
        val userAgreementText = getString(R.string.user_agreement)
        val spannableStringUserAgreement = SpannableString(userAgreementText).apply {
            setSpan(TermsClickableSpan(
                ContextDialogAction(termsAndPolicyText, 0),this@PhoneInputFragment
            ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val privacyPolicyText = getString(R.string.privacy_policy)
        val spannableStringPrivacyPolicy = SpannableString(privacyPolicyText).apply {
            setSpan(TermsClickableSpan(
                ContextDialogAction(termsAndPolicyText, 1),this@PhoneInputFragment
            ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        termsAndPolicyText.text = getString(R.string.concat)
        termsAndPolicyText.append(spannableStringUserAgreement)
        termsAndPolicyText.append(getString(R.string.and))
        termsAndPolicyText.append(spannableStringPrivacyPolicy)
        termsAndPolicyText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The inset listener is removed while binding is still set, because binding throws once
     * _binding is null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val rootView = binding.llContent
        ViewCompat.setOnApplyWindowInsetsListener(rootView, null)  // 取消监听（null 表示移除）
        _binding = null // 释放 ViewBinding
    }

    /** Submits the entered number as the login button does (SwitchFunction0 14). */
    internal fun submitPhone() = onLoginClick()

    /**
     * Hides the keyboard, then branches on consent. Without consent, only the dialog is shown and
     * nothing is submitted. With consent, a number that fails phoneRegex is ignored. A trimmed
     * non-empty invite code is sent for checking, and navigation waits for the observer in
     * onCreate. Otherwise the screen navigates at once with a null invite code.
     */
    private fun onLoginClick() {
        val phone = binding.etPhone.text.toString()
        with(AppUtils) { binding.etPhone.hideKeyboard() }
        if (smsViewModel.agreed.value != true) {
            // 未勾选用户协议时，弹出协议确认框
            val context = context
            if (context == null) {
                return
            }
            // Agreeing only sets the shared flag, which redraws the check icon through its
            // observer. The user must tap login again to go on.
            val onClickLoginListener: () -> Unit = {
                smsViewModel.agreed.value = true
            }
            val dialog = AlertDialog.Builder(context).create()
            val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null)
            dialog.setView(dialogView)
            val contentText = dialogView.findViewById<TextView>(R.id.tv_dialog_content)
            val agreeButton: View = dialogView.findViewById<Button>(R.id.btn_agree)
            val cancelButton: View = dialogView.findViewById<Button>(R.id.btn_cancel)
            val color = context.getColor(R.color.main_blue_op5)
            val userAgreement = SpannableString(context.getString(R.string.user_agreement))
            // Same order as the terms line: the tip text, then the user agreement (0) and the
            // privacy policy (1) as AgreementSpan spans in main_blue_op5.
            userAgreement.setSpan(AgreementSpan(context, color, 0), 0, userAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacyPolicy = SpannableString(context.getString(R.string.privacy_policy))
            privacyPolicy.setSpan(AgreementSpan(context, color, 1), 0, privacyPolicy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            contentText.text = context.getString(R.string.agreement_dialog_tip)
            contentText.append(userAgreement)
            contentText.append(SpannableString(context.getString(R.string.and)))
            contentText.append(SpannableString(privacyPolicy))
            contentText.movementMethod = LinkMovementMethod.getInstance()
            agreeButton.setOnClickListener {
                onClickLoginListener()
                dialog.dismiss()
            }
            cancelButton.setOnClickListener {
                dialog.dismiss()
            }
            // The dialog is not cancelable, so back presses and outside taps don't close it; only
            // agree or cancel do.
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog)
            dialog.window?.attributes?.windowAnimations = R.anim.dialog_scale
            dialog.show()
            // The width is set after show() to 85% of the screen width, e.g. 1080px gives 918px,
            // with the height fitted to the content.
            dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            if (AppUtils.phoneRegex.matches(phone)) {
                val mobileSvrName = binding.etInviteCode.text.toString().trim()
                if (mobileSvrName.isNotEmpty()) {
                    val loginViewModel = viewModel
                    // The check runs in the view model's scope, so it is not cancelled when this
                    // view is destroyed. Its result comes back through inviteCodeResult.
                    loginViewModel.viewModelScope.launch {
                        loginViewModel.verifyInviteCode(mobileSvrName)
                    }
                    return
                }
                val action = PhoneNumberAction(phone, null)
                findNavController().navigate(action)
            }
        }
    }

}
