/*
 * A single click listener whose integer type picks one action and casts the target to the class
 * that action needs. Some types close screens or dialogs, some open web pages through
 * WebActivityLauncher after a login check, and type 2 builds the save-to-patient dialog from
 * AppNoticeManager's pending item. Any type without its own case forwards the click to a wrapped
 * listener, with a 500 ms throttle per view. Type 2 wires type 3 of this same class onto its
 * cancel button, so one class both opens and dismisses that dialog.
 */
package app.auth

import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.home.ImagePreviewActivity
import ai.dorravex.app.ui.home.MarkdownWebViewActivity
import ai.dorravex.app.ui.home.PdfPreviewActivity
import ai.dorravex.app.ui.login.LoginFragment
import ai.dorravex.app.ui.settings.LanguagesFragment
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.callbacks.PatientListFragment
import app.dialog.ActionClickListener
import app.dialog.AppNoticeManager
import app.dialog.DialogDismissListener
import app.dialog.FieldTextWatcher
import app.dialog.FocusListener
import app.dialog.PatientSaveClickListener
import app.helpers.AppUtils
import app.helpers.UiHelpers
import app.toolstab.ToolsTabFragment
import app.ui.dashboard.DashboardAdapter
import app.ui.home.StatusViewHolder
import app.ui2.HostActivity
import java.lang.ref.WeakReference

/**
 * The target is cast on every click, not at construction, so a type paired with the wrong target
 * fails only when the view is tapped, with a ClassCastException.
 */
class DispatchingClickListener(private val type: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> (target as WebActivity).goBackOrFinish()

            2 -> {
                val activity = target as Activity
                val manager = AppNoticeManager
                // With no pending item, the pending popup is cleared and no dialog is shown.
                val item = manager.pendingItem ?: run { manager.clearPendingPopup(); return }
                val title = item.name
                val messageType = item.messageType
                // Only message type 3 leads to the dialog; any other type clears the pending popup
                // and returns.
                if (messageType != 3) { manager.clearPendingPopup(); return }
                // Polling stops only after an item of type 3 is accepted, so the early returns
                // above leave it running.
                manager.stopPolling()
                val dialog = Dialog(activity, R.style.AppDialog_NoDim)
                // A weak reference lets AppNoticeManager reach the dialog without keeping it alive
                // after it is discarded.
                AppNoticeManager.dialogRef = WeakReference(dialog)
                val view = activity.layoutInflater.inflate(R.layout.dialog_save_to_patient, null)
                dialog.setContentView(view)
                val window = dialog.window
                // -1 and -2 are the layout constants for match parent and wrap content, which
                // gives a full-width window as tall as its content.
                if (window != null) { window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)); window.setLayout(-1, -2) }
                dialog.setCanceledOnTouchOutside(false)
                val editTitle = view.findViewById<EditText>(R.id.editTitle)
                val btnClear = view.findViewById<TextView>(R.id.btnClear)
                val btnCancelEntry = view.findViewById<Button>(R.id.btnCancelEntry)
                val btnSaveEntry = view.findViewById<Button>(R.id.btnSaveEntry)
                val watcher = FieldTextWatcher(0, btnSaveEntry)
                // With no title, the clear button is hidden and save is dimmed to 0.3 alpha. The
                // text watcher is attached in both branches.
                if (title.isNullOrEmpty()) { btnClear.visibility = View.GONE; btnSaveEntry.alpha = 0.3f; editTitle.addTextChangedListener(watcher) }
                else {
                    // An existing title fills the field, shows the clear button and makes save
                    // fully opaque.
                    editTitle.setText(title); btnClear.visibility = View.VISIBLE; btnSaveEntry.alpha = 1f
                    editTitle.addTextChangedListener(watcher); editTitle.onFocusChangeListener = FocusListener(0, btnClear)
                    btnClear.setOnClickListener(ActionClickListener(editTitle, btnClear, activity, 0))
                }
                // Type 3 of this class dismisses the dialog passed as its target.
                btnCancelEntry.setOnClickListener(DispatchingClickListener(3, dialog))
                btnSaveEntry.setOnClickListener(PatientSaveClickListener(editTitle, item, btnSaveEntry, btnCancelEntry, activity, dialog))
                dialog.setOnDismissListener(DialogDismissListener())
                dialog.show()
            }
            3 -> (target as Dialog).dismiss()

            // A logged-in user opens the task centre page with no title bar, and anyone else is
            // sent to login. If the fragment has no context or activity, the let blocks do
            // nothing.
            4 -> { val frag = target as PatientListFragment; if (AppUtils.isLoggedIn()) frag.context?.let { WebActivityLauncher.launch(it, "https://h5.portal.example/#/newTaskCenter", noTitleBar = true) } else frag.activity?.let { UiHelpers.requireLogin(it) } }

            5 -> (target as DashboardAdapter).onFixedHeaderClick.invoke()

            // This uses the same login gate from a list row, but login is shown only when the
            // row's context is a HostActivity; otherwise the click is dropped. The detail page
            // keeps its title bar.
            9 -> {
                val holder = target as StatusViewHolder
                if (!AppUtils.isLoggedIn()) {
                    (holder.itemView.context as? HostActivity)?.let { UiHelpers.requireLogin(it) }
                    return
                }
                WebActivityLauncher.launch(holder.itemView.context, "https://h5.portal.example/#/newTaskCenterDetails", noTitleBar = false)
            }

            // Because generics are erased, the cast only checks that the target is a zero-argument
            // function.
            10 -> (target as () -> Unit).invoke()

            11 -> (target as ImagePreviewActivity).finish()

            12 -> (target as MarkdownWebViewActivity).finish()

            13 -> (target as PdfPreviewActivity).finish()

            // A detached fragment has no activity, so nothing is finished.
            14 -> (target as LoginFragment).activity?.finish()

            // Going through the back-pressed dispatcher lets registered callbacks handle the press
            // first. requireActivity throws if the fragment is detached.
            15 -> (target as LanguagesFragment).requireActivity().onBackPressedDispatcher.onBackPressed()

            16 -> { val frag = target as ToolsTabFragment; if (AppUtils.isLoggedIn()) frag.context?.let { WebActivityLauncher.launch(it, "https://h5.portal.example/#/newTaskCenter", noTitleBar = true) } else frag.activity?.let { UiHelpers.requireLogin(it) } }

            17 -> (target as AlertDialog).dismiss()

            else -> {
                val listener = target as View.OnClickListener
                // Ignore repeated clicks on the same view within 500 ms
                val now = System.currentTimeMillis()
                // The key is the view's hash code, so views with equal hash codes share one
                // throttle slot.
                val key = v.hashCode().toString()
                val deadlines = UiHelpers.clickDeadlines
                // Once the shared map holds 64 keys, expired entries are swept before the lookup.
                // Live entries stay, so the map can still grow past 64.
                if (deadlines.size >= 64) {
                    val iterator = deadlines.entries.iterator()
                    while (iterator.hasNext()) {
                        if (now >= iterator.next().value) iterator.remove()
                    }
                }
                val deadline = deadlines[key]
                // For example, a click at 1000 sets a deadline of 1500 and is passed on; a click
                // at 1300 is dropped and does not extend the deadline; a click at 1500 passes and
                // sets 2000.
                if (deadline == null || now >= deadline) {
                    deadlines[key] = now + 500L
                    listener.onClick(v)
                }
            }
        }
    }
}
