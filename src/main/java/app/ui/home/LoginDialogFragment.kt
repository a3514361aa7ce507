/*
 * Shows a full-screen dialog with a transparent background that holds the login content. Its
 * AccountViewModel comes from the host activity's store. onCreateView builds an empty container
 * and onViewCreated inflates the login layout into it. onViewCreated also wires the two option
 * views to ButtonClickListener with kinds 0 and 1. Between onStart and onStop the fragment is
 * registered on the default EventBus. A login event that carries a code starts loginWithCode on
 * the view model, and one without a code shows a failure toast.
 */
package app.ui.home

import ai.dorravex.app.R
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.login.WeChatLoginEvent
import app.lambdas.SwitchFunction0
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginDialogFragment : DialogFragment() {
    /**
     * ActivityOwnerLambda kinds 0, 1 and 2 give the activity's store, extras and factory, so this
     * fragment gets the same instance as any other user of that activity's store.
     */
    @Suppress("UNCHECKED_CAST")
    internal val viewModel: AccountViewModel by createViewModelLazy(
        AccountViewModel::class,
        ActivityOwnerLambda(this, 0) as () -> ViewModelStore,
        ActivityOwnerLambda(this, 1) as () -> CreationExtras,
        ActivityOwnerLambda(this, 2) as () -> ViewModelProvider.Factory
    )

    internal lateinit var container: FrameLayout
    internal var contentView: View? = null
    internal var optionView: View? = null
    internal var dialogFlag = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // -1 is MATCH_PARENT for both width and height.
        container = FrameLayout(requireContext()).also { it.setLayoutParams(ViewGroup.LayoutParams(-1, -1)) }
        return container
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means events only arrive while the fragment
        // is started.
        EventBus.getDefault().register(this)
        dialog?.also { dialog ->
            dialog.getWindow()?.also {
                // The window fills the screen, and ColorDrawable(0) makes its background fully
                // transparent.
                it.setLayout(-1, -1)
                it.setBackgroundDrawable(ColorDrawable(0))
            }
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Removes earlier children so the container holds one content view.
        container.removeAllViews()
        val inflater = LayoutInflater.from(getContext())
        val dialogContentLogin = R.layout.dialog_content_login
        val container = this.container
        // attachToRoot is false, so inflate returns the layout itself, which is then added
        // explicitly.
        contentView = inflater.inflate(dialogContentLogin, container, false)
        container.addView(contentView)

        val cancelText = contentView?.findViewById<View>(R.id.tvOptionVisitor)
        val weChatBtn = contentView?.findViewById<View>(R.id.btnWeChatLogin)
        weChatBtn?.setOnClickListener(ButtonClickListener(this, 0))

        cancelText?.setOnClickListener(ButtonClickListener(this, 1))
    }

    /**
     * MAIN mode delivers the event on the main thread, where the Toast and view model call run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: WeChatLoginEvent) {
        if (event.code != null) {
            // The stored string defaults to null when the key is absent and is passed on
            // unchanged.
            val mmkv = MMKV.mmkvWithID("uuid").decodeString(
                "oaid_md5",
                null
            )
            viewModel.loginWithCode(
                mmkv,
                event.code,
                SwitchFunction0(13, this),
                ResultCallback(this, 2)
            )
        } else {
            Toast.makeText(requireContext(), "Login Failed: " + event.errorMsg, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
