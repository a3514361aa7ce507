/*
 * Handles clicks for reference rows and answer footers, with kind set by the constructor used. A
 * reference click is debounced through the adapter's lastTapTime and debounceMillis. It then opens
 * the reference by appExt.openMode: "web" goes to the adapter and "detail" goes to a bottom sheet,
 * while other modes do nothing. A footer click builds copy text from the answer content with
 * citation markers stripped. The answer's own references follow, grouped under type headings, then
 * a closing notice. The text is copied to the clipboard and a toast confirms it.
 */
package app.ui.home

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import android.view.View
import app.helpers.UiHelpers
import app.reference.ReferenceConfigRepository
import app.utils.TagPositionComparator

class ReferenceClickListener : View.OnClickListener {
    private val kind: Int
    private val item: ListItem
    private val adapter: AIListAdapter
    private val holder: StatusViewHolder

    constructor(adapter: AIListAdapter, item: RefsItem, holder: StatusViewHolder) {
        kind = 0
        this.adapter = adapter
        this.item = item
        this.holder = holder
    }

    constructor(holder: StatusViewHolder, adapter: AIListAdapter, item: Footer) {
        kind = 1
        this.holder = holder
        this.adapter = adapter
        this.item = item
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val currentTime = System.currentTimeMillis()
                // e.g. debounceMillis 500, last tap at 1000 and this tap at 1300: 300 < 500, so
                // the tap is ignored and lastTapTime stays 1000.
                if (currentTime - adapter.lastTapTime >= adapter.debounceMillis) {
                    adapter.lastTapTime = currentTime
                    val refsItem = item as RefsItem
                    if (refsItem.appExt.openMode == "web") {
                        adapter.onItemClick(refsItem)
                    } else if (refsItem.appExt.openMode == "detail") {
                        val parentFragmentManager =
                            (holder.itemView.context as MainActivity).supportFragmentManager
                        openReferenceBottomSheet(parentFragmentManager, refsItem, 0)
                    }
                }
            }

            else -> {
                val context = holder.itemView.context

                val footer = item as Footer
                val sb = StringBuilder()
                // Matches markers such as "[citation: 1, 3-4]" in any case, including en and em
                // dash ranges.
                val citationRegex = Regex("\\[\\s*citation\\s*:\\s*[\\d\\s\\-,\\u2013\\u2014]+\\s*\\]", RegexOption.IGNORE_CASE)
                
                // A null footer content becomes an empty string.
                val content = footer.content?.replace(citationRegex, "") ?: ""

                sb.append(content)
                val currentItems = adapter.items
                // References belonging to this answer
                val references = currentItems.filterIsInstance<RefsItem>()
                    .filter { it.answerId == footer.answerId }

                // This order sets both the group order and the order inside each group.
                val validRefs = references.sortedWith(TagPositionComparator(7))

                // The references heading is added only when at least one reference belongs to this
                // answer.
                if (validRefs.isNotEmpty()) {
                    sb.append("\n\n参考文献：\n")

                    // Group by raw type string, keeping first-seen order
                    val groupedRefs = LinkedHashMap<String?, MutableList<RefsItem>>()

                    for (item in validRefs) {
                        // A null type forms its own group.
                        groupedRefs.getOrPut(item.type) { ArrayList<RefsItem>() }.add(item)
                    }

                    groupedRefs.forEach { (type, items) ->
                        if (items.isNotEmpty()) {
                            // The heading is the matching config's Chinese title, else the raw
                            // type, else empty.
                            val chatReferType = ReferenceConfigRepository.findMatchingType(type)?.title
                            sb.append(chatReferType?.zh ?: type ?: "").append("\n")
                            items.forEach { item ->
                                sb.append("[")
                                    .append(item.newIndex)
                                    .append("] ")
                                    .append(item.title)
                                    .append("\n")
                            }
                        }
                    }
                }

                sb.append("\n【本内容由AI生成，仅供参考】")
                val copyText = sb.toString()
                UiHelpers.copyToClipboard(context, copyText)
                UiHelpers.showToast(context, holder.itemView.resources.getString(R.string.copy_option))
            }
        }
    }
}
