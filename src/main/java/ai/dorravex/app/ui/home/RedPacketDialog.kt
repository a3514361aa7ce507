/*
 * Shows a full-screen, transparent dialog holding a closed red packet whose open button posts a
 * sticky OpenRedPacketBtClickedEvent. While started, it subscribes to LoginResultEvent. A result
 * with a token makes the activity-scoped RedPacketViewModel open the packet using an oaid_md5
 * value read from MMKV, and the dialog dismisses through the success callback. A result without a
 * token shows a toast instead.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.LoginResultEvent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RedPacketDialog : DialogFragment() {

    companion object

    private lateinit var rootContainer: FrameLayout
    private var closedView: View? = null
    private var contentView: View? = null
    /**
     * Last status reported by openRedPacket's result callback; stays 0 until one arrives.
     */
    private var statusCode: Int = 0

    private val viewModel: RedPacketViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Create a root FrameLayout to hold the views
        rootContainer = FrameLayout(requireContext())
        rootContainer.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return rootContainer
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means login results are only delivered
        // while the dialog is started.
        EventBus.getDefault().register(this)
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Initialize Closed View
        rootContainer.removeAllViews()
        val inflater = LayoutInflater.from(context)

        // Inflating against rootContainer without attaching gives the view FrameLayout layout
        // params before addView.
        closedView = inflater.inflate(R.layout.dialog_red_packet_closed, rootContainer, false)
        rootContainer.addView(closedView)

        // Setup buttons
        val btnOpen = closedView?.findViewById<View>(R.id.btn_open)
        val btnClose = closedView?.findViewById<View>(R.id.btn_close)

        btnOpen?.setOnClickListener {
            // Sticky, so a subscriber registered after the click still receives the latest event.
            EventBus.getDefault().postSticky(OpenRedPacketBtClickedEvent())
        }

        btnClose?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Delivered on the main thread because the handler shows a toast and may dismiss the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginResultEvent) {
        if (event.token != null) {
            val mmkv = MMKV.mmkvWithID("uuid")
            val oaid_md5 = mmkv.decodeString("oaid_md5", null)
            // Only status is kept from the result callback; msg, openType and exp are ignored.
            viewModel.openRedPacket(oaid_md5, event.token, { dismiss() }) { status, msg, openType, exp ->
                statusCode = status
            }
        } else {
            Toast.makeText(
                requireContext(),
                "Login Failed: ${event.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
