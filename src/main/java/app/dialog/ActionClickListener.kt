/*
 * Routes clicks for several unrelated screens through one listener: the integer kind given at
 * construction picks one private handler in onClick. Each handler casts owner, view and payload to
 * the types that kind expects, so a caller must pass objects in exactly that order and of those
 * types, or the cast throws. Handlers open web, PDF or image previews, copy text, focus an input,
 * or settle the privacy consent dialog. Each handler works only on its three arguments and the
 * services it calls.
 */
package app.dialog

import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.home.ImagePreviewActivity
import ai.dorravex.app.ui.home.PdfPreviewActivity
import app.auth.LocaleUtils
import app.fenmenix.ConsentAcceptedAction
import app.fenmenix.ConsentDeclinedAction
import app.helpers.UiHelpers
import app.dialog.TimPushRegistrar
import app.ui.dashboard.BannerItem
import app.ui.home.AIListAdapter
import app.ui.home.AnswerItem
import app.ui.home.AttachmentAdapter
import app.ui.home.AttachmentType
import app.ui.home.ListItem
import app.ui.home.MediaItem
import app.ui.home.PdfPreviewLauncher
import app.ui.home.RecommendDetailItem
import app.ui.home.StatusViewHolder
import app.ui.home.UploadState
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.gdt.action.GDTAction
import com.tencent.mmkv.MMKV
import json.stream.DispatchTask

/**
 * The three Any? slots have no fixed meaning of their own; kind gives them roles, e.g. kind 2
 * expects a root View, the String to copy and the PopupWindow to close.
 */
class ActionClickListener(private val owner: Any?, private val view: Any?,
                          private val payload: Any?, private val kind: Int) : View.OnClickListener {

    /**
     * The argument order is swapped on purpose: chipView goes into view and answer into payload,
     * which is what the casts in kind_5 read back.
     */
    constructor(adapter: AIListAdapter, answer: AnswerItem, chipView: TextView) : this(adapter, chipView, answer, 5)

    override fun onClick(v: View?) {
        // Any kind outside 0 to 7, including negative values, falls to the else branch and runs
        // the consent-decline handler.
        when (kind) {
            0 -> kind_0()
            1 -> kind_1()
            2 -> kind_2()
            3 -> kind_3()
            4 -> kind_4()
            5 -> kind_5()
            6 -> kind_6()
            7 -> kind_7()
            else -> kind_8()
        }
    }

    private fun kind_0() {
        val answerEditText = owner as EditText
        val placeholder = view as TextView
        val currentActivity = payload as Activity
        answerEditText.requestFocus()
        // Puts the cursor after the last character; null text gives position 0.
        answerEditText.setSelection(answerEditText.text?.length ?: 0)
        placeholder.visibility = View.GONE
        // The input method service is taken from the Activity passed as payload, not from the
        // EditText.
        val imm = currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.showSoftInput(answerEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun kind_1() {
        val self = owner as BannerItem
        val imageView = view as ImageView
        val item = payload as BannerItem
        // An empty link means no page is opened; full screen comes from the payload item.
        if (self.link.isNotEmpty()) {
            WebActivity.launch(imageView.context, self.link, fullScreen = item.fullScreen)
        }
    }

    /**
     * Copies the string to the clipboard, confirms with a toast, then closes the popup that
     * offered the action.
     */
    private fun kind_2() {
        val rootView = owner as View
        val bangumi = view as String
        val popupWindow = payload as PopupWindow
        UiHelpers.copyToClipboard(rootView.context, bangumi)
        UiHelpers.showToast(rootView.context, rootView.resources.getString(R.string.copy_content))
        popupWindow.dismiss()
    }

    private fun kind_3() {
        val pdfUrl = owner as String
        val vh = view as StatusViewHolder
        val displayName = payload as String
        val parsedUri = Uri.parse(pdfUrl)
        PdfPreviewLauncher.openPdfPreview(vh.itemView.context, parsedUri, displayName)
    }

    private fun kind_4() {
        // owner and payload are both read as banner items here, but only owner's link decides
        // whether anything opens.
        val self = owner as ListItem
        val holder = view as StatusViewHolder
        val recTitle = payload as String
        // Throws if the ListItem is not a RecommendDetailItem; a null link opens nothing.
        val reportItem = self as RecommendDetailItem
        reportItem.link?.let { targetUrl ->
            WebActivity.launch(holder.itemView.context, targetUrl, reportItem.title, reportItem.id, recommendTitle = recTitle)
        }
    }

    /**
     * The tap goes on only when footerCallback is missing or does not return true; a true result
     * stops it and leaves the chip visible.
     */
    private fun kind_5() {
        val adapter = owner as AIListAdapter
        val answer = payload as AnswerItem
        val chipView = view as TextView
        if (adapter.footerCallback?.invoke() != true) {
            // deepResearch is reset and the chip hidden before the tap callback runs.
            answer.deepResearch = 0
            chipView.visibility = View.GONE
            // A null answerId is passed as an empty string.
            adapter.onAnswerTap?.invoke(answer.answerId ?: "")
        }
    }

    private fun kind_6() {
        val clickedItem = owner as MediaItem
        val attachAdapter = view as AttachmentAdapter
        val holder = payload as RecyclerView.ViewHolder
        // Only a successfully uploaded item opens the preview; taps on pending or failed uploads
        // do nothing.
        if (clickedItem.status != UploadState.SUCCESS) return

        // The gallery holds only successfully uploaded images, as URI strings in adapter order.
        val successImageUris = attachAdapter.mediaItems
            .filter { it.type == AttachmentType.IMAGE && it.status == UploadState.SUCCESS }
            .map { it.uri.toString() }

        // The same filter is applied so the index lines up with the gallery list. For items [image
        // A ok, video ok, image B failed, image C ok], tapping C gives gallery [A, C] and index 1.
        // Tapping the successful video gives -1, and nothing starts.
        val currentIndex = attachAdapter.mediaItems
            .filter { it.type == AttachmentType.IMAGE && it.status == UploadState.SUCCESS }
            .indexOfFirst { it.uri == clickedItem.uri }

        if (currentIndex != -1) {
            val intent = Intent(holder.itemView.context, ImagePreviewActivity::class.java).apply {
                putStringArrayListExtra("extra_image_uris", ArrayList(successImageUris))
                putExtra("extra_start_position", currentIndex)
            }
            holder.itemView.context.startActivity(intent)
        }
    }

    /**
     * Accepting consent stores the agreement, starts services and then hands the action and dialog
     * on. The dialog is not dismissed here.
     */
    private fun kind_7() {
        val context = owner as Context
        val sessionId = view as ConsentAcceptedAction
        val permissionDialog = payload as AlertDialog

        // The "agreed" flag is written to its own MMKV store before any service is started.
        val prefs = MMKV.mmkvWithID("privacy_and_terms_dialog")
        prefs.encode("agreed", true)

        GDTAction.start()

        // LocaleUtils is initialised before the registrar receives it and before the task is
        // posted to it.
        LocaleUtils.getInstance().init()

        TimPushRegistrar.register(LocaleUtils.getInstance())

        // The accepted action and the dialog travel inside a DispatchTask with code 7, so what
        // happens to them next is up to that task.
        LocaleUtils.getInstance().post(DispatchTask(7, sessionId, permissionDialog))
    }

    private fun kind_8() {
        val declineAction = owner as ConsentDeclinedAction
        val dialog = view as AlertDialog
        val context = payload as Context

        // The decline action runs before the dialog closes. The screen is finished only when the
        // given context is an Activity.
        declineAction.invoke()
        dialog.dismiss()

        if (context is Activity) {
            context.finish()
        }
    }
}
