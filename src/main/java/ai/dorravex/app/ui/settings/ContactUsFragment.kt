package ai.dorravex.app.ui.settings

import H0.y_2
import a.b_2
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import bindings.ContactUsBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import observer.FragmentCallback
import observer.ObserverAdapter
import settings.ContactUsClickListener
import settings.ContactUsFragmentArgs
import settings.ContactUsViewModel
import app.dialog.FieldTextWatcher

class ContactUsFragment : y_2() {

    val args: ContactUsFragmentArgs by navArgs()
    private val viewModel by viewModels<ContactUsViewModel>()

    private var _binding: ContactUsBinding? = null
    private val binding get() = _binding!!


    override fun C(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(2131492934, container, false)
        // 逐个查找布局中的必需视图，缺失时抛出异常
        var missingId = 2131296351
        // Each missingId assignment comes before its lookup, so the exception names the first view
        // that came back null.
        val titleBarView = b_2.l(2131296351, view)
        if (titleBarView != null) {
            val titleBar = ContactUsBinding.bind(titleBarView)
            missingId = 2131296397
            val sendButton = b_2.l(2131296397, view) as MaterialButton?
            if (sendButton != null) {
                missingId = 2131296525
                val emailInput = b_2.l(2131296525, view) as EditText?
                if (emailInput != null) {
                    missingId = 2131296528
                    val descriptionInput = b_2.l(2131296528, view) as EditText?
                    if (descriptionInput != null) {
                        missingId = 2131296870
                        // The progress indicator must exist, but it is not kept in the binding.
                        if (b_2.l(2131296870, view) as CircularProgressIndicator? != null) {
                            val root = view as LinearLayout
                            _binding = ContactUsBinding(root, titleBar, sendButton, emailInput, descriptionInput)
                            return root
                        }
                    }
                }
            }
        }
        // This is reached only when a lookup returned null, and missingId still holds that
        // lookup's ID.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun E() {
        super.E()
        // After this, binding throws, so late callbacks must read _binding instead.
        _binding = null
    }

    override fun O(view: View, savedInstanceState: Bundle?) {

        ((binding.titleBar as ContactUsBinding).button as ImageView).setOnClickListener(ContactUsClickListener(this, 0))

        // One watcher instance serves both fields, so an edit to either the email or the
        // description runs the same watcher.
        val watcher = FieldTextWatcher(7, this)
        (binding.email as EditText).addTextChangedListener(watcher)
        (binding.textView as EditText).addTextChangedListener(watcher)
        (binding.button as MaterialButton).setOnClickListener(ContactUsClickListener(this, 1))

        viewModel.sendResult.e(s(), ObserverAdapter(FragmentCallback(12, this)))


    }
}
