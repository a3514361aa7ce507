/*
 * Routes clicks from list rows, dialogs and buttons through one View.OnClickListener whose kind
 * chooses the branch. Each branch casts target and payload to the types it expects, so callers
 * must pass the pair that matches their kind, or the click throws ClassCastException. Most
 * branches hand off to a callback on an adapter or view model, or open a web page, a PDF preview
 * or a toast. Any kind outside 0 to 9 falls through to running a SwitchFunction0 and closing an
 * AlertDialog.
 */
package app.ui.list

import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.home.PdfPreviewActivity
import android.app.AlertDialog
import android.view.View
import android.widget.CheckedTextView
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import app.data.model.PatientItem
import app.helpers.UiHelpers
import app.lambdas.SwitchFunction0
import ai.dorravex.app.utils.AppLogger
import app.auth.WebActivityLauncher
import app.ui.list.ImageViewHolder
import app.ui.home.PdfPreviewLauncher
import app.ui.home.UploadState
import app.ui.dashboard.ContentItem
import app.ui.dashboard.DashboardAdapter
import app.ui.dashboard.ItemViewHolder
import app.ui.home.DrawerMenuAdapter
import app.ui.home.DrawerMenuItem
import app.ui.home.FeedbackDialogFragment
import ai.dorravex.app.ui.home.HomeFragment
import app.ui.home.LoginDialogFragment
import app.ui.home.ResultHandler
import json.stream.DispatchTask
import app.ui.home.MediaItem
import app.ui.home.PatientListAdapter
import app.ui.home.PatientViewHolder
import app.ui.home.QuestionAdapter
import app.ui.home.QuestionClick
import app.ui.home.RecommendDocData
import kotlinx.coroutines.launch

// 按 kind 分派的通用点击监听，target / payload 的类型由 kind 决定
class ClickDispatcher(
    val kind: Int,
    val target: Any,
    val payload: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                target as MediaAdapter
                val holder = payload as ImageViewHolder
                holder.adapterPosition
            }
            1 -> {
                // The position is read at click time, not captured at bind, so a row that has
                // moved reports its current index. -1 means the holder has no position, so the
                // click is dropped.
                val holder = target as ItemViewHolder
                val adapter = payload as DashboardAdapter
                val position = holder.adapterPosition
                if (position != -1) {
                    val item = adapter.items[position]
                    // Only ContentItem rows react; the callback receives the position widened to
                    // Long.
                    if (item is ContentItem) {
                        adapter.onItemClick.invoke(position.toLong())
                    }
                }
            }
            2 -> {
                val doc = target as RecommendDocData
                val holder = payload as RecyclerView.ViewHolder
                val url = doc.link
                // Without a link nothing opens, and a null docId is passed on as null rather than
                // as text.
                if (url != null) {
                    val context = holder.itemView.context
                    WebActivityLauncher.launch(context, url, doc.title, doc.docId?.toString())
                }
            }
            3 -> {
                val adapter = target as QuestionAdapter
                val text = payload as String
                adapter.onEvent.invoke(QuestionClick(text))
            }
            4 -> {
                val adapter = target as DrawerMenuAdapter
                val item = payload as DrawerMenuItem
                adapter.onItemClick.invoke(item)
            }
            5 -> {
                val dialog = target as FeedbackDialogFragment
                val chatId = payload as String
                // 收集已勾选的反馈选项
                val list = ArrayList<String>()
                // The options are checked in the fixed order one to four, so the joined string
                // lists ticked labels in that order, for example "first,third". With none ticked
                // the string is empty.
                if ((dialog.binding!!.optionOne as CheckedTextView).isChecked) {
                    list.add((dialog.binding!!.optionOne as CheckedTextView).text.toString())
                }
                if ((dialog.binding!!.optionTwo as CheckedTextView).isChecked) {
                    list.add((dialog.binding!!.optionTwo as CheckedTextView).text.toString())
                }
                if ((dialog.binding!!.optionThree as CheckedTextView).isChecked) {
                    list.add((dialog.binding!!.optionThree as CheckedTextView).text.toString())
                }
                if ((dialog.binding!!.optionFour as CheckedTextView).isChecked) {
                    list.add((dialog.binding!!.optionFour as CheckedTextView).text.toString())
                }
                val feedBack = list.joinToString(",")
                val otherContent = dialog.binding!!.contentInput.text.toString()
                val handler = dialog.submitHandler
                // With no submitHandler the click does nothing, and the dialog stays open.
                if (handler != null) {
                    val owner = handler.dialog as FeedbackDialogFragment
                    val context = owner.context
                    if (context != null) {
                        // The toast is shown before the request starts, so it appears whether or
                        // not sending succeeds.
                        val message = owner.getString(2131886545)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                    val viewModel = (handler.host as HomeFragment).viewModel
                    // A chat id that does not parse as an Int is only logged, but the dialog is
                    // still dismissed below.
                    val id = chatId.toIntOrNull()
                    if (id == null) {
                        AppLogger.log(viewModel, "submit feedback failed: invalid chatId: " + chatId)
                    } else {
                        // The call runs in the view model's scope, so the request keeps going
                        // after the dialog is dismissed.
                        viewModel.viewModelScope.launch {
                            viewModel.sendFeedback(id, feedBack, otherContent)
                        }
                    }
                    owner.dismiss()
                }
            }
            6 -> {
                val patient = target as PatientItem
                val fragment = payload as HomeFragment
                val status = patient.isDelete
                // An isDelete of 1 shows a toast instead of opening the page; null or any other
                // value opens it.
                if (status == null || status != 1) {
                    val patientId = patient.patientId
                    // A null or empty patientId opens nothing, and a fragment without a context
                    // skips the launch without notice.
                    if (!patientId.isNullOrEmpty()) {
                        val url = "https://cases.example/aicase?type=demo#/caseDetail?patientId=" + patientId
                        val context = fragment.context
                        if (context != null) {
                            WebActivityLauncher.launch(context, url, fragment.getString(2131886904))
                        }
                    }
                } else {
                    val activity = fragment.activity
                    if (activity != null) {
                        UiHelpers.showToast(activity, fragment.getString(2131886905))
                    }
                }
            }
            7 -> {
                val item = target as MediaItem
                val holder = payload as RecyclerView.ViewHolder
                // Only items whose upload state is SUCCESS open a preview; clicks on items in
                // other states are ignored.
                if (item.status == UploadState.SUCCESS) {
                    val context = holder.itemView.context
                    PdfPreviewLauncher.openPdfPreview(context, item.uri, item.name)
                }
            }
            8 -> {
                val holder = target as PatientViewHolder
                val adapter = payload as PatientListAdapter
                val position = holder.adapterPosition
                // This uses the same -1 guard as kind 1, and the callback gets the item rather
                // than its index.
                if (position != -1) {
                    adapter.onItemClick.invoke(adapter.items[position])
                }
            }
            9 -> {
                val targetView = target as View
                val fragment = payload as LoginDialogFragment
                // 防止重复点击，回调中再处理
                targetView.isEnabled = false
                // This branch does not re-enable the view, so it stays disabled unless one of the
                // handlers passed here turns it back on.
                fragment.viewModel.fetchOpenId(
                    ResultHandler(targetView, fragment, 0),
                    ResultHandler(targetView, fragment, 1),
                    DispatchTask(6, targetView, fragment)
                )
            }
            else -> {
                val action = target as SwitchFunction0
                val dialog = payload as AlertDialog
                // The action runs before the dialog closes, while the dialog is still showing.
                action.invoke()
                dialog.dismiss()
            }
        }
    }
}
