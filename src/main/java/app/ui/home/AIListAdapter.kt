package app.ui.home

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The chat list's adapter: one row per [ListItem]. The home screen passes the row callbacks and
 * sets the click handlers; the experience-feedback card submits through [scrollJob].
 */
class AIListAdapter(
    val onActionClick: (ListItem) -> Any? = { it },
    val onFeedbackClick: (ListItem) -> Any? = { it },
    val onRetryClick: (ListItem) -> Unit = {},
    val onActionsClick: (Action) -> Unit = {},
    val onOpenFile: (ListItem) -> Unit = {},
    val onRedeemCoupon: (ListItem) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** A suggested action of an answer: its prompt is sent as the next question. */
    class Action(val prompt: String)

    val items = mutableListOf<ListItem>()
    @JvmField
    var onItemClick: (ListItem) -> Unit = {}
    // The row buttons' callbacks that ButtonClickListener2 invokes (refresh, unlike, share).
    @JvmField var onRefreshClick: (ListItem) -> Unit = {}
    @JvmField var onUnlikeClick: (ListItem) -> Unit = {}
    @JvmField var onShareClick: (ListItem) -> Unit = {}
    var onRetry: (ListItem) -> Unit = {}
    var onAction: (Action) -> Unit = {}
    var scrollJob: ((String, String, (Result<Unit>) -> Unit) -> Unit)? = null
    // Read by the rows' listeners (ReferenceClickListener, ClickDispatcher, ActionClickListener, DispatchTask).
    /** When a reference was last opened: taps within [debounceMillis] of it are dropped, on every row. */
    var lastTapTime = 0L
    val debounceMillis = 500L
    /** Asked before a deep-research chip starts: true consumes the tap. */
    var footerCallback: (() -> Boolean)? = null
    /** Starts the deep research of the answer with this id. */
    var onAnswerTap: ((String) -> Unit)? = null
    var onLikeClick: (Footer) -> Unit = {}
    var onRedPacketClick: ((Int) -> Unit)? = null

    fun submitItems(list: List<ListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = when (item) {
            is AnswerItem -> item.contentSpanned ?: item.content
            is QuestionItem -> item.content
            else -> null
        }
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    companion object {
        /** The feedback card's submit button is enabled once a feeling is picked or a suggestion typed, until it is sent. */
        fun updateSubmitState(item: ServiceFeedbackItem, submit: TextView) {
            submit.isEnabled = !item.submitted && (item.selectedFeelIndex >= 0 || item.suggestText.isNotBlank())
        }
    }
}
