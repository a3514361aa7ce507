/*
 * Shows a bottom sheet with four toggleable options and a free-text field, where submit is enabled
 * only while an option is checked or text is present. onCreateView builds the binding by checking
 * each required child in a fixed order and throws if one is absent. onViewCreated wires the
 * toggles, close icon and submit click, and onDestroyView drops the binding. All binding!! reads
 * therefore must run between those two calls. onStart resizes a spacer inside the dialog.
 */
package app.ui.home

import ai.dorravex.app.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog.FieldTextWatcher
import app.strict.DispatchRunnable
import app.ui.list.ClickDispatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import databinding.FeedbackSheetBinding
import androidx.viewbinding.ViewBindings
import viewmodel.FeedbackViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FeedbackDialogFragment : BottomSheetDialogFragment() {
    /**
     * This must be assigned before anything reads it directly; submitHandler is the read that
     * returns null instead.
     */
    lateinit var viewModel: FeedbackViewModel
    /** The submit handler, when one was set (ClickDispatcher 5 does nothing without it). */
    val submitHandler: FeedbackViewModel? get() = if (::viewModel.isInitialized) viewModel else null

    @JvmField
    var binding: FeedbackSheetBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching it to the container, and it is the root for
        // every lookup below.
        val view = inflater.inflate(2131492930, container, false)
        // Id of the view currently looked up, reported if it is missing.
        var missingId = 2131296397
        // missingId is advanced just before each lookup, so on the first null it holds exactly the
        // id that failed.
        val submitButton = ViewBindings.findChildViewById(view, 2131296397) as MaterialButton?
        if (submitButton != null) {
            missingId = 2131296459
            val optionOne = ViewBindings.findChildViewById(view, 2131296459) as CheckedTextView?
            if (optionOne != null) {
                missingId = 2131296460
                val optionTwo = ViewBindings.findChildViewById(view, 2131296460) as CheckedTextView?
                if (optionTwo != null) {
                    missingId = 2131296461
                    val optionThree = ViewBindings.findChildViewById(view, 2131296461) as CheckedTextView?
                    if (optionThree != null) {
                        missingId = 2131296462
                        val optionFour = ViewBindings.findChildViewById(view, 2131296462) as CheckedTextView?
                        if (optionFour != null) {
                            missingId = 2131296528
                            val contentInput = ViewBindings.findChildViewById(view, 2131296528) as EditText?
                            if (contentInput != null) {
                                missingId = 2131296601
                                val closeIcon = ViewBindings.findChildViewById(view, 2131296601) as ImageView?
                                if (closeIcon != null) {
                                    missingId = 2131296870
                                    // The progress indicator and the next view are only checked
                                    // for presence; neither is stored in the binding.
                                    if (ViewBindings.findChildViewById(view, 2131296870) as CircularProgressIndicator? != null) {
                                        missingId = 2131297143
                                        if (ViewBindings.findChildViewById<View>(view, 2131297143) != null) {
                                            binding = FeedbackSheetBinding(
                                                view as ConstraintLayout, submitButton, optionOne, optionTwo,
                                                optionThree, optionFour, contentInput, closeIcon
                                            )
                                            dialog?.setOnDismissListener(com.aliyun.captcha.DismissDispatcher(1, this))
                                            return binding!!.root
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns that id into its
        // resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding!! reads throw, so listeners set in onViewCreated must only fire
        // while the view exists.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        // Sets the spacer's height to the height_dp_160 dimension in pixels; if the dialog or
        // spacer isn't found, nothing changes.
        dialog?.findViewById<View>(R.id.spacerView)?.layoutParams?.apply {
            this.height = resources.getDimensionPixelSize(R.dimen.height_dp_160)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing argument bundle or key yields an empty string, which is still passed to the
        // submit listener.
        val argumentKey = arguments?.getString("argument_key") ?: ""
        val fieldWatcher = FieldTextWatcher(1, this)
        binding!!.contentInput.addTextChangedListener(fieldWatcher)
        binding!!.closeIcon.setOnClickListener {
            dismiss()
        }
        // Each option flips its own checked state and then re-evaluates the submit button.
        binding!!.optionOne.setOnClickListener {
            binding!!.optionOne.isChecked = !binding!!.optionOne.isChecked
            updateSubmitEnabled()
        }
        binding!!.optionTwo.setOnClickListener {
            binding!!.optionTwo.isChecked = !binding!!.optionTwo.isChecked
            updateSubmitEnabled()
        }
        binding!!.optionThree.setOnClickListener {
            binding!!.optionThree.isChecked = !binding!!.optionThree.isChecked
            updateSubmitEnabled()
        }
        binding!!.optionFour.setOnClickListener {
            binding!!.optionFour.isChecked = !binding!!.optionFour.isChecked
            updateSubmitEnabled()
        }
        binding!!.submitButton.setOnClickListener(ClickDispatcher(5, this, argumentKey))
        // view.post queues the runnable on the UI thread, so it runs after this method returns.
        view.post(DispatchRunnable(5, view, this))
    }

    /**
     * Example: no options checked and one typed character enables submit, while clearing the text
     * with no option checked disables it. Whitespace-only text counts as non-empty.
     */
    fun updateSubmitEnabled() {
        binding!!.submitButton.setEnabled(binding!!.optionOne.isChecked || binding!!.optionTwo.isChecked
                || binding!!.optionThree.isChecked || binding!!.optionFour.isChecked || binding!!.contentInput.text.isNotEmpty())
    }

    companion object
}
