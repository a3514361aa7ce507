/*
 * Handles clicks on a reference-result dialog, and actionType picks the behaviour: 0 closes the
 * dialog, 1 switches between the original and translated text, and any other value opens the
 * reference. It reads and writes the fragment's shared state: loading, translated, items, the
 * cached title and snippets, and secondaryJob. A reference opens as a web page from its link, or
 * shows as markdown for a "med" item whose request is not html.
 */
package app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.WebActivity
import ai.dorravex.app.ui.home.MarkdownWebViewActivity
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ChatActionListener(
    val fragment: SearchResultsDialogFragment,
    val actionType: Int
) : View.OnClickListener {
    override fun onClick(view: View) {

        when (actionType) {
            0 -> {
                fragment.dismiss()
            }
            1 -> {
                // Clicks that arrive while a translation is loading are ignored, so a second
                // request cannot start on top of the first.
                if (fragment.loading) return
                if (fragment.translated) {
                    // restore
                    fragment.items?.let { fragment.adapter.setItems(fragment.selectedIndex, it) }
                    fragment.translated = false
                    fragment.setLoading(false)
                } else {
                    // translate
                    val res = fragment.refsItem ?: return

                    val items = res.mergedItems
                    val title = fragment.lastTitle
                    val snippets = fragment.lastSnippets
                    // If an earlier run cached a non-blank title and at least one snippet, the
                    // cached translation is applied again with no network call.
                    if (!title.isNullOrBlank() && snippets?.isNotEmpty() == true) {
                        fragment.applyTranslation(title, snippets)
                        return
                    }
                    // The title uses appExt.mainTitle when it is non-empty and falls back to
                    // res.title. For example, a null mainTitle becomes "" and so picks res.title.
                    val t = res.appExt.mainTitle.orEmpty().ifEmpty { res.title }
                    // The contents are every snippet of mergedItems. If mergedItems is empty, they
                    // are the single res.snippet when it is non-empty, and otherwise an empty
                    // list.
                    val contents = if (items.isNotEmpty()) items.map { it.snippet } else listOfNotNull(
                        res.snippet.takeIf { it.isNotEmpty() })
                    // With no title and no contents, no request is made and the loading state is
                    // left untouched.
                    if (t.isNotBlank() || (contents.isNotEmpty() == true)) {
                        // Any earlier translation job is cancelled first, so only the newest
                        // TranslateTask runs for this fragment.
                        fragment.secondaryJob?.cancel()
                        val client = MyApplication.instance.networkClient
                        fragment.setLoading(true)
                        // Because the job runs in the fragment's lifecycleScope, it is cancelled
                        // when that lifecycle is destroyed.
                        fragment.secondaryJob = fragment.lifecycleScope.launch {
                            TranslateTask(
                                fragment,
                                client,
                                t,
                                contents
                            ).run()
                        }
                    }
                }
            }
            else -> {
                // 打开外链
                fragment.refsItem?.let { r ->
                    var targetLink = r.link
                    val isMedGuide = r.type == "med"
                    // A non-med item always takes the link path. A med item takes it only when the
                    // request's dataType is "html", and then request.link replaces r.link.
                    if (!isMedGuide || fragment.request?.dataType == "html") {
                        if (isMedGuide) {
                            // The condition above lets a med item reach this line only when
                            // request was non-null with dataType "html".
                            targetLink = fragment.request!!.link
                        }
                        if (!targetLink.isNullOrEmpty() && targetLink.isNotEmpty()) {
                            val context = fragment.context ?: return
                            WebActivity.launch(
                                context,
                                targetLink,
                                r.title
                            )
                            return
                        }
                        // An empty link does nothing, and returning here keeps the link path from
                        // falling through to the markdown path.
                        return
                    }
                    val ctx = fragment.context ?: return
                    val content = fragment.request?.content
                    // The markdown path needs non-empty request content, and nothing opens without
                    // it.
                    val snippetToShow = when {
                        !content.isNullOrEmpty() -> content
                        else -> null
                    } ?: return
                    // medicine guides without an html page are shown as markdown
                    val intent = Intent(ctx, MarkdownWebViewActivity::class.java)
                    intent.putExtra("extra_markdown_content", snippetToShow)
                    val markdownTitle: String? = r.title
                    if (markdownTitle != null) {
                        intent.putExtra("extra_title", markdownTitle)
                    }
                    intent.putExtra("extra_need_padding", true)
                    ctx.startActivity(intent)
                }
            }
        }
    }

}
