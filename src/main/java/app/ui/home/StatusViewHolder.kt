/*
 * Shows one status line for an AnswerItem. bindStatus chooses the text from statusPhase and the
 * item's counts, and it works on the TextView passed in, not on the TextSelector-wrapped
 * statusText field. Agent 2 hides the line, and phases other than 1 to 4 also hide it.
 */
package app.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ai.dorravex.app.R
import app.helpers.AppUtils
import app.markdown.TextSelector

/**
 * 状态信息 ViewHolder
 * 显示"正在搜索"、"正在阅读"、"正在生成"等状态信息
 */
class StatusViewHolder(
    val adapter: AIListAdapter?,
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    var statusText: TextSelector? = itemView.findViewById<TextView>(R.id.status_text)?.let { TextSelector(it) }
    fun bindStatus(item: AnswerItem, statusText: TextView) {
        if (item.agent != null && item.agent == 2) {
            statusText.visibility = View.GONE
            return
        }
        // Returns without touching the view, so a recycled holder keeps the visibility and text
        // from its previous bind.
        if (item.deepResearch == 1) {
            return
        }
        statusText.visibility = View.VISIBLE
        when (item.statusPhase) {
            1 -> {
                statusText.text = itemView.context.getString(R.string.homePage_msgSearching)
            }
            2 -> {
                statusText.text = itemView.context.getString(R.string.homePage_msgReading)
            }
            3 -> {
                // A positive count shows the formatted count; zero or a negative count falls back
                // to the generating text.
                if (item.citationCount > 0) {
                    statusText.text = itemView.context.getString(R.string.homePage_msgSearchCount, item.citationCount)
                } else {
                    statusText.text = with(AppUtils) { statusText.getStringResource(R.string.homePage_llmGenerating) }
                }
            }
            4 -> {
                // Phase 4 uses referenceCount instead of citationCount, with the same fallback.
                if (item.referenceCount > 0) {
                    statusText.text = itemView.context.getString(R.string.homePage_msgReferenceCount, item.referenceCount)
                } else {
                    statusText.text = with(AppUtils) { statusText.getStringResource(R.string.homePage_llmGenerating) }
                }
            }
            else -> {
                statusText.visibility = View.GONE
            }
        }
    }
}
