/*
 * Shows a contact form with email and description fields and a send button, and throws if any
 * required view is missing from the inflated layout. onViewCreated attaches one shared text
 * watcher to both fields and click listeners to back and send. It also observes the view model's
 * send result for as long as the view lives.
 */
package ai.dorravex.app.ui.settings

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import bindings.ContactUsBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import observer.FragmentCallback
import titlebar.TitleBarBinding
import settings.ContactUsClickListener
import settings.ContactUsFragmentArgs
import settings.ContactUsViewModel
import app.dialog.FieldTextWatcher

class ContactUsFragment : Fragment() {

    val args: ContactUsFragmentArgs by navArgs()
    internal val viewModel by viewModels<ContactUsViewModel>()

    private var _binding: ContactUsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    internal val binding get() = _binding!!


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492934, container, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = 2131296351
        // missingId is set just before each lookup, so the exception after the chain names the
        // first view that was not found.
        val titleBarView = ViewBindings.findChildViewById<View>(view, 2131296351)
        if (titleBarView != null) {
            val titleBar = TitleBarBinding.bind(titleBarView)
            missingId = 2131296397
            val sendButton = ViewBindings.findChildViewById<View>(view, 2131296397) as MaterialButton?
            if (sendButton != null) {
                missingId = 2131296525
                val emailInput = ViewBindings.findChildViewById<View>(view, 2131296525) as EditText?
                if (emailInput != null) {
                    missingId = 2131296528
                    val descriptionInput = ViewBindings.findChildViewById<View>(view, 2131296528) as EditText?
                    if (descriptionInput != null) {
                        missingId = 2131296870
                        // The progress indicator is only checked for presence and is not passed
                        // into the binding, yet its absence still ends in the exception.
                        if (ViewBindings.findChildViewById<View>(view, 2131296870) as CircularProgressIndicator? != null) {
                            val root = view as LinearLayout
                            _binding = ContactUsBinding(root, titleBar, sendButton, emailInput, descriptionInput)
                            return root
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view; the next onCreateView builds a
        // fresh binding.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        binding.titleBar.ivBack.setOnClickListener(ContactUsClickListener(this, 0))

        // One watcher instance serves both fields, so an edit in either goes through the same
        // handling.
        val watcher = FieldTextWatcher(7, this)
        (binding.email as EditText).addTextChangedListener(watcher)
        (binding.textView as EditText).addTextChangedListener(watcher)
        (binding.button as MaterialButton).setOnClickListener(ContactUsClickListener(this, 1))

        // Scoped to viewLifecycleOwner, so the observer is dropped with the view and added once
        // for each new view.
        viewModel.sendResult.observe(viewLifecycleOwner, Observer(FragmentCallback(12, this)))


    }
}
