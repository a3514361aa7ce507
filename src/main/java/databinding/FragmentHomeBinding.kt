/*
 * Holds the home chat screen's views, each looked up once from root when the binding is built, so
 * later reads are plain field reads. The login bar and the welcome card get their own nested
 * bindings, which search only inside their sub-view. The companion inflate builds fragment_home
 * and the binding in one call.
 */
package databinding

import ai.dorravex.app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** Binding of the home chat screen (fragment_home). */
class FragmentHomeBinding(val root: View) {
    /**
     * Each lookup runs at construction, and the result takes the field's declared type, so an id
     * missing under root or a view of another class fails while the binding is built instead of
     * leaving a wrong field.
     */
    val ivNewChat: View = root.findViewById(R.id.iv_new_chat)
    val ivReset: View = root.findViewById(R.id.iv_reset)
    val ivHistory: View = root.findViewById(R.id.iv_history)
    /**
     * LayoutLogin looks for ll_login only inside the layout_login view, not across the whole
     * screen.
     */
    val layoutLogin = LayoutLogin(root.findViewById(R.id.layout_login))
    val layoutWelcome = LayoutWelcome(root.findViewById(R.id.layout_welcome))
    val list: RecyclerView = root.findViewById(R.id.list)
    val vMask: View = root.findViewById(R.id.v_mask)
    val imageList: RecyclerView = root.findViewById(R.id.image_list)
    val mediaPanel: View = root.findViewById(R.id.media_panel)
    val ivCamera: View = root.findViewById(R.id.iv_camera)
    val ivAlbum: View = root.findViewById(R.id.iv_album)
    val ivFile: View = root.findViewById(R.id.iv_file)
    val inputBar: View = root.findViewById(R.id.input_bar)
    val ivVoiceEntry: View = root.findViewById(R.id.iv_voice_entry)
    val etAskQuestion: EditText = root.findViewById(R.id.et_ask_question)
    val llRightActions: View = root.findViewById(R.id.ll_right_actions)
    val ctvButton: CheckedTextView = root.findViewById(R.id.ctv_button)
    val mediaSelector: ImageView = root.findViewById(R.id.media_selector)
    val send: View = root.findViewById(R.id.send)
    val answeringBar: ViewGroup = root.findViewById(R.id.answering_bar)
    val ivStopAnswer: View = root.findViewById(R.id.iv_stop_answer)
    val recordingBar: View = root.findViewById(R.id.recording_bar)
    val ivCancelVoice: View = root.findViewById(R.id.iv_cancel_voice)
    val ivFinishVoice: View = root.findViewById(R.id.iv_finish_voice)

    /** The login bar (layout_login). */
    class LayoutLogin(val root: View) {
        val llLogin: View = root.findViewById(R.id.ll_login)
    }

    /** The welcome card (layout_welcome). */
    class LayoutWelcome(val root: View)

    companion object {
        /**
         * With attach true and a non-null parent, LayoutInflater returns the parent, so root is
         * then the parent rather than the fragment_home layout itself.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attach))
    }
}
