package app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ActionClickListener
import app.helpers.AppUtils
import app.reference.ReferenceConfigRepository
import app.ui.list.ClickDispatcher
import com.bumptech.glide.Glide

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
    // The answer footer's buttons that AnswerButtonClickListener invokes (refresh, unlike, share): a refresh retries the
    // answer and an unlike opens its feedback, through the callbacks the home screen passes.
    @JvmField var onRefreshClick: (ListItem) -> Unit = { onRetryClick(it) }
    @JvmField var onUnlikeClick: (ListItem) -> Unit = { onFeedbackClick(it) }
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

    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is QuestionItem -> R.layout.item_chat_question
        is AnswerItem -> R.layout.item_chat_answer
        is HomeWelcomeItem -> R.layout.item_chat_welcome
        is GuessItem -> R.layout.item_chat_guess
        is RecommendHeaderItem, is RecommendDetailItem -> R.layout.item_chat_recommend
        is Footer -> R.layout.item_chat_footer
        is RefsItemHeader, is RefsTypeHeader, is RefsItem -> R.layout.item_chat_reference
        else -> R.layout.item_chat_other
    }

    /** Every row is a [StatusViewHolder] over its kind's layout (the view type is the layout). */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        StatusViewHolder(this, LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val row = holder as StatusViewHolder
        val view = holder.itemView
        when (item) {
            is QuestionItem -> {
                view.findViewById<TextView>(R.id.tv_question).let {
                    it.text = item.content
                    // On the whole row, as when the row was the text alone; the popup stands below the text.
                    view.setOnLongClickListener(AnchorPopupLongClickListener(this, it, item))
                }
                bindFiles(row, item, view.findViewById(R.id.ll_question_files))
            }
            is AnswerItem -> {
                row.bindStatus(item, view.findViewById(R.id.tv_answer_status))
                // The answer's Markdown as the home screen parsed it (contentSpanned), set through the row's own
                // Markwon: only set this way do its tables lay out and its formulas and images load and draw.
                val selector = row.statusText ?: return
                val spanned = item.contentSpanned ?: SpannableString(item.content.orEmpty())
                selector.markwon?.setParsedMarkdown(selector.view, spanned) ?: selector.view.setText(spanned)
            }
            is HomeWelcomeItem -> {
                view.findViewById<TextView>(R.id.tv_welcome).text = item.welcomeMsg
                val chips = view.findViewById<LinearLayout>(R.id.ll_guesses)
                chips.removeAllViews()
                for (guess in item.guesses) chips.addView(chip(chips, guess))
                val doc = view.findViewById<TextView>(R.id.tv_recommend_doc)
                val recommend = item.recommendDoc
                doc.visibility = if (recommend?.title.isNullOrEmpty()) View.GONE else View.VISIBLE
                doc.text = recommend?.title
                doc.setOnClickListener(recommend?.let { ClickDispatcher(2, it, holder) })
            }
            is GuessItem -> {
                (view as TextView).text = item.content
                view.setOnClickListener { onActionsClick(Action(item.content)) }
            }
            is RecommendHeaderItem -> (view as TextView).text = item.title
            is RecommendDetailItem -> {
                (view as TextView).text = item.title
                view.setOnClickListener(ActionClickListener(item, holder, item.question.orEmpty(), 4))
            }
            is Footer -> bindFooter(row, item, position)
            is RefsItemHeader -> (view as TextView).text = item.content
            is RefsTypeHeader -> (view as TextView).text = ReferenceConfigRepository.findMatchingType(item.type)?.title
                ?.let { if (MyApplication.language().lowercase().startsWith("zh")) it.zh else it.en.ifEmpty { it.zh } } ?: item.type
            is RefsItem -> {
                (view as TextView).text = "[${item.newIndex}] ${item.title}"
                view.setOnClickListener(ReferenceClickListener(this, item, row))
            }
            else -> {}
        }
        if (item !is GuessItem && item !is RecommendDetailItem && item !is RefsItem) holder.itemView.setOnClickListener { onItemClick(item) }
    }

    /**
     * An answer's footer: its actions once the answer is done (copy with its references, like, unlike, retry,
     * share), the like shown as selected once given.
     */
    private fun bindFooter(row: StatusViewHolder, item: Footer, position: Int) {
        val view = row.itemView
        view.visibility = if (item.done == true) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tv_copy).setOnClickListener(ReferenceClickListener(row, this, item))
        view.findViewById<View>(R.id.tv_like).apply { isSelected = item.userLike == 1 }
            .setOnClickListener(app.ui.home.ClickDispatcher(item, this, position))
        view.findViewById<View>(R.id.tv_unlike).setOnClickListener(AnswerButtonClickListener(this, item, 2))
        view.findViewById<View>(R.id.tv_retry).setOnClickListener(AnswerButtonClickListener(this, item, 1))
        view.findViewById<View>(R.id.tv_share).setOnClickListener(AnswerButtonClickListener(this, item, 3))
    }

    /**
     * A question's files: an image as its picture, a tap opening the question's images from it (ClickDispatcher 1); a
     * PDF (its upload's name ends in .pdf) by its name, a tap opening it in the app's PDF preview (ActionClickListener 3).
     */
    private fun bindFiles(row: StatusViewHolder, item: QuestionItem, box: LinearLayout) {
        box.removeAllViews()
        val images = item.copy(files = item.files.filterNot { it.fileUrl.endsWith(".pdf", true) })
        val size = AppUtils.dpToPx(64f)
        for (file in item.files) box.addView(if (file in images.files) ImageView(box.context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size).apply { marginStart = AppUtils.dpToPx(8f) }
            Glide.with(box.context).load(file.fileUrl).centerCrop().into(this)
            setOnClickListener(app.ui.home.ClickDispatcher(row, images, images.files.indexOf(file), 1))
        } else TextView(box.context).apply {
            text = file.fileName.ifEmpty { "PDF" }
            setPadding(size / 8, size / 8, size / 8, size / 8)
            setOnClickListener(ActionClickListener(file.fileUrl, row, text.toString(), 3))
        })
    }

    /** A guess chip of the welcome card: tapping it asks its question. */
    private fun chip(parent: ViewGroup, question: String): View =
        (LayoutInflater.from(parent.context).inflate(R.layout.item_chat_guess, parent, false) as TextView).apply {
            text = question
            setOnClickListener { onActionsClick(Action(question)) }
        }

    companion object {
        /** The feedback card's submit button is enabled once a feeling is picked or a suggestion typed, until it is sent. */
        fun updateSubmitState(item: ServiceFeedbackItem, submit: TextView) {
            submit.isEnabled = !item.submitted && (item.selectedFeelIndex >= 0 || item.suggestText.isNotBlank())
        }
    }
}
