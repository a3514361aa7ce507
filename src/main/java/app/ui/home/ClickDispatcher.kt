/*
 * Routes one click to one of four behaviours chosen by index, casting adapter and item to the
 * types that branch expects. The secondary constructors fix index 0 (a DeepResearchExampleItem
 * built from position and the string) and index 2 (a like on a Footer). Other indices come only
 * through the primary constructor. A mismatched adapter or item fails with ClassCastException at
 * click time, not at construction.
 */
package app.ui.home

import ai.dorravex.app.ui.home.ImagePreviewActivity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import app.helpers.UiHelpers
import app.strict.DispatchRunnable
import settings.LanguageViewHolder
import settings.LanguagesAdapter

class ClickDispatcher(private val adapter: Any, private val item: Any, private val position: Int, private val index: Int) : View.OnClickListener {
    constructor(item: Footer, adapter: AIListAdapter, position: Int) : this(adapter, item, position, 2)

    constructor(adapter: AIListAdapter, position: Int, item: String) : this(adapter, item, position, 0)

    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                (adapter as AIListAdapter).onItemClick(DeepResearchExampleItem(position, item as String))
            }
            // Collects every file URL of the QuestionItem in order and opens ImagePreviewActivity
            // starting at position.
            1 -> {
                val context = (adapter as StatusViewHolder).itemView.context
                item as ListItem
                val intent = Intent(context, ImagePreviewActivity::class.java)
                val files = (item as QuestionItem).files
                val arrayList = ArrayList<String>(files.size)
                val iterator = files.iterator()
                while (iterator.hasNext()) {
                    arrayList.add((iterator.next() as FileItem).fileUrl)
                }
                intent.putStringArrayListExtra("extra_image_uris", ArrayList(arrayList))
                intent.putExtra("extra_start_position", position)
                adapter.itemView.context.startActivity(intent)
            }
            2 -> {
                item as Footer
                // userLike is set to 1 and the row redrawn before onLikeClick receives the same
                // Footer.
                item.userLike = 1
                (adapter as AIListAdapter).notifyItemChanged(position)
                adapter.onLikeClick(item)
            }
            else -> {
                val languagesAdapter = adapter as LanguagesAdapter
                val holder = item as LanguageViewHolder
                if (languagesAdapter.mode == 0) {
                    val context: Context = holder.itemView.context
                    UiHelpers.showToast(context, holder.itemView.context.getString(2131886605))
                } else {
                    val code = languagesAdapter.languageAt(position).code
                    Handler(Looper.getMainLooper()).post(DispatchRunnable(7, code, languagesAdapter))
                }
            }
        }
    }
}
