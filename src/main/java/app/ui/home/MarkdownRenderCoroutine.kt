/*
 * Converts the markdown of each AnswerItem into spanned text on the calling coroutine, writing the
 * result into the item in place. It then switches to Dispatchers.Main and runs ResultListUpdater
 * with the same list and fragment. The list therefore reaches the UI only after every item is
 * rendered.
 */
package app.ui.home

import android.text.SpannableStringBuilder
import app.helpers.AppUtils
import app.markdown.MarkwonProvider
import io.noties.markwon.Markwon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Renders the markdown of answer items, then hands the list over on the main thread
class MarkdownRenderCoroutine(val items: List<ListItem>?, val host: HomeFragment) {
   suspend fun render() {
      // Throws if items is null, so callers must pass a list.
      val list: List<ListItem> = this.items!!
      for (item in list) {
         if (item is AnswerItem) {
            val content: String? = item.content
            if (content != null) {
               val text: String = AppUtils.renderMarkdown(content)
               val markwon: Markwon? = MarkwonProvider.markwon
               // Falls back to unstyled text in a SpannableStringBuilder when no Markwon instance
               // is available.
               item.contentSpanned = markwon?.toMarkdown(text) ?: SpannableStringBuilder(text)
            }
         }
      }

      // ResultListUpdater is the block run on the main dispatcher, and render resumes after it
      // returns.
      withContext(Dispatchers.Main, ResultListUpdater(list, host))
   }
}
