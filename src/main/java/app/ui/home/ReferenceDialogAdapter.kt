/*
 * Shows a reference list in a RecyclerView. Header and type-name rows are plain TextViews, while
 * each Snippet row loads a standalone HTML page into a WebView that converts Markdown with
 * marked.js and typesets LaTeX with KaTeX from the app's assets. Expansion is tracked per snippet
 * in expandedStates, keyed by the snippet's own index rather than its adapter position, and the
 * adapter passes itself to the holder and toggle listener. setItems fills the list, may pre-expand
 * snippets, notifies the RecyclerView and only then calls listener with a position. Binding reads
 * the state to pick the collapsed or expanded page and WebView height, and recycling tears the
 * WebView down and clears its load-hash tag.
 */
package app.ui.home

import ai.dorravex.app.R

import android.graphics.Color
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import app.markdown.GestureTouchListener
import html.HtmlCleaner
import web.configure

/**
 * Every row uses WebViewHolder, but only Snippet rows store a WebView in it, which onViewRecycled
 * later releases.
 */
class ReferenceDialogAdapter : RecyclerView.Adapter<WebViewHolder>() {
    /**
     * Backing list read by getItemCount, getItemViewType and onBindViewHolder; setItems replaces
     * its whole contents and then calls notifyDataSetChanged.
     */
    val items = mutableListOf<ReferenceItem>()
    /**
     * Keyed by Snippet.index, so a snippet keeps its state when its position changes; setItems
     * only writes true entries and never clears the map, and onBindViewHolder adds false for
     * unseen indexes, so a state carries over to later lists holding the same index.
     */
    @JvmField val expandedStates = linkedMapOf<Int, Boolean>()  // index -> isExpanded

    companion object {
        // Sets a fixed collapsed height or WRAP_CONTENT when expanded, so the WebView box matches
        // the two-line clamp or grows to the full page.
        @JvmStatic
        fun updateWebViewHeight(adapter: ReferenceDialogAdapter, view: WebView, isExpanded: Boolean) {
            val newLayoutParams = view.layoutParams
            if (!isExpanded) {
                // 约2行高度：20px行高 * 2，按屏幕密度换算为像素
                val density = view.context.resources.displayMetrics.density
                // Converts 40 density-independent pixels to pixels, e.g. density 2.75 gives (40 *
                // 2.75).toInt() = 110 px.
                newLayoutParams.height = (40 * density).toInt()
                Log.d("ReferenceDialogAdapter", "设置WebView高度为 ${newLayoutParams.height}px (折叠状态)")
            } else {
                newLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                Log.d("ReferenceDialogAdapter", "移除WebView高度限制 (展开状态)")
            }
            // The params object is mutated in place and then reassigned so the view applies the
            // new height.
            view.layoutParams = newLayoutParams
            view.requestLayout()
        }

        // 专门构建完整HTML页面的函数
        @JvmStatic
        fun buildHtmlPage(adapter: ReferenceDialogAdapter, htmlContent: String, maxHeight: String?): String {
            // Only whether maxHeight is null matters: any non-null value, such as the "2.5em" from
            // onBindViewHolder, turns on the two-line clamp and 44px max-height CSS, and the flag
            // is also written into the data-collapsed attribute.
            val isCollapsed = maxHeight != null
            // htmlContent is embedded unescaped in #content-wrapper. On DOMContentLoaded the
            // script takes its innerHTML and swaps math for %%MATH_n%% tokens ($$…$$ first, then
            // \[…\], \(…\), then single-line $…$) so Markdown parsing cannot alter formulas. Text
            // that looks like Markdown has single tildes turned into &#126; (keeping ~~) before
            // marked.parse, and a parse exception keeps the protected text; otherwise, if the
            // source has no '<', newlines become <br>. Tokens are then restored and KaTeX renders
            // all four delimiter kinds with throwOnError off.
            return """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                
                <!-- KaTeX CSS：用于 LaTeX 数学公式渲染（本地文件，快速加载） -->
                <link rel="stylesheet" href="file:///android_asset/katex/katex.min.css">
                
                <!-- KaTeX JavaScript 库（本地文件） -->
                <script src="file:///android_asset/katex/katex.min.js"></script>
                
                <!-- KaTeX 自动渲染扩展（本地文件） -->
                <script src="file:///android_asset/katex/auto-render.min.js"></script>
                
                <!-- Marked.js：用于 Markdown 转换为 HTML（本地文件，快速加载） -->
                <script src="file:///android_asset/marked/marked.min.js"></script>
                
                <style>
                    * {
                        margin: 0;
                        padding: 0;
                        box-sizing: border-box;
                    }
                    body {
                        font-family: sans-serif-medium, sans-serif;
                        font-size: 15px;
                        line-height: 20px;
                        color: #252525;
                        padding: 0;
                        margin: 0;
                        word-wrap: break-word;
                        overflow-wrap: break-word;
                    }
                    /* 内容容器，用于控制展开/折叠 */
                    #content-wrapper {
                        ${if (isCollapsed) """
            /* 针对普通文本---开始 */
            display: -webkit-box;
            -webkit-line-clamp: 2;           /* 精确控制显示2行 */
            -webkit-box-orient: vertical;
            overflow: hidden;
            text-overflow: ellipsis;          /* 显示省略号 */
            /* 针对普通文本---结束 */
            
            max-height: 44px;  /* 针对html标签，-webkit-line-clamp对html标签无效，只能通过这种方式 */
            """ else ""}
//                        white-space: pre-wrap;  /* 保留换行符和空格，自动换行--不能加，加了会导致默认显示两行内容的功能有问题，有的文本只能看到* */
                    }
                    div {
                        margin: 0;
                        padding: 0;
                        line-height: 20px;
                    }
                    /* 段落标签，确保段落之间有适当的间距 */
                    p {
                        margin: 6px 0;  /* 段落间距适中 */
                        padding: 0;
                        line-height: 20px;
                        font-size: 15px;
                    }
                    /* 第一个段落不需要上边距 */
                    p:first-child {
                        margin-top: 0;
                    }
                    /* 最后一个段落不需要下边距 */
                    p:last-child {
                        margin-bottom: 0;
                    }
                    table {
                        border-collapse: collapse;
                        width: 100%;
                        margin: 8px 0;  /* 表格与其他内容的间距 */
                        font-size: 15px;
                        line-height: 20px;
                    }
                    table, th, td {
                        border: 1px solid #ddd;
                    }
                    th, td {
                        padding: 6px;
                        text-align: left;
                        line-height: 20px;
                        white-space: normal;  /* 表格内容正常换行 */
                    }
                    th {
                        background-color: #f5f5f5;
                        font-weight: bold;
                    }
                    /* 行内代码 */
                    code {
                        background-color: #f5f5f5;
                        padding: 2px 4px;
                        border-radius: 3px;
                        font-family: monospace;
                        font-size: 14px;
                    }
                    /* 代码块 */
                    pre {
                        background-color: #f5f5f5;
                        padding: 8px;
                        border-radius: 4px;
                        overflow-x: auto;
                        margin: 6px 0;  /* 代码块与其他内容的间距 */
                        white-space: pre;  /* 代码块保留格式但不自动换行 */
                        font-size: 14px;
                    }
                    pre code {
                        background-color: transparent;
                        padding: 0;
                    }
                    /* 引用块 */
                    blockquote {
                        border-left: 2px solid #ccc;
                        padding-left: 10px;
                        margin: 6px 0;  /* 引用块间距 */
                        color: #666;
                        line-height: 20px;
                        font-size: 15px;
                    }
                    /* 列表 */
                    ul, ol {
                        padding-left: 20px;
                        margin: 6px 0;  /* 列表与其他内容的间距 */
                    }
                    li {
                        margin: 2px 0;  /* 列表项间距 */
                        line-height: 20px;
                    }
                    /* 标题样式（Markdown 会生成 h1-h6），控制字体大小避免过大 */
                    h1 {
                        font-size: 18px;  /* h1 标题：18px */
                        font-weight: bold;
                        line-height: 24px;
                        margin: 8px 0 4px 0;
                    }
                    h2 {
                        font-size: 17px;  /* h2 标题：17px */
                        font-weight: bold;
                        line-height: 22px;
                        margin: 8px 0 4px 0;
                    }
                    h3 {
                        font-size: 16px;  /* h3 标题：16px */
                        font-weight: bold;
                        line-height: 20px;
                        margin: 6px 0 4px 0;
                    }
                    h4, h5, h6 {
                        font-size: 15px;  /* h4-h6 标题：与正文相同大小 15px */
                        font-weight: bold;
                        line-height: 20px;
                        margin: 6px 0 4px 0;
                    }
                    /* 第一个标题不需要上边距 */
                    h1:first-child, h2:first-child, h3:first-child,
                    h4:first-child, h5:first-child, h6:first-child {
                        margin-top: 0;
                    }
                    /* 换行标签 - 不需要额外样式，浏览器默认处理即可 */
                </style>
            </head>
            <body>
                <div id="content-wrapper" data-collapsed="$isCollapsed">
                    $htmlContent
                </div>
                
                <!-- 在内容加载后立即处理 Markdown 和 LaTeX 公式，然后动态调整高度 -->
                <script>
                    // 配置 marked.js 选项
if (typeof marked !== 'undefined') {
    marked.setOptions({
        breaks: true,
        gfm: true,
        headerIds: false,
        mangle: false,
        pedantic: false,
        sanitize: false
    });
}

function protectMath(content) {
    var mathBlocks = [];
    function stash(match) {
        var token = '%%MATH_' + mathBlocks.length + '%%';
        mathBlocks.push(match);
        return token;
    }
    // 先块级后行内，避免 $$ 被 $ 误匹配
    // JS 侧需匹配字面量 $，Kotlin 字符串里用 \$ / $ 产出正确反斜杠
    var result = content
        .replace(/\${'$'}\${'$'}[\s\S]*?\${'$'}\${'$'}/g, stash)
        .replace(/\\\[[\s\S]*?\\\]/g, stash)
        .replace(/\\\([\s\S]*?\\\)/g, stash)
        .replace(/\${'$'}[^${'$'}\n]+?\${'$'}/g, stash);
    return { text: result, mathBlocks: mathBlocks };
}

function restoreMath(content, mathBlocks) {
    return content.replace(/%%MATH_(\d+)%%/g, function(_, index) {
        return mathBlocks[parseInt(index, 10)] || '';
    });
}

function isMarkdownContent(content) {
    // 公式已占位保护，不再使用 _.*?_，避免下标/误检干扰
    return /^#{1,6}\s+|^\s*[-*+]\s+|^\s*\d+\.\s+|\[.*?\]\(.*?\)|!\[.*?\]\(.*?\)|^```|^`.*?`|^>\s+|^\|.*\||\*\*.*?\*\*|\*.*?\*|~~.*?~~|^---+$|^\*\*\*+$/.test(content);
}

function protectTilde(content) {
    return content
        .replace(/~~/g, '\x01\x01')
        .replace(/~/g, '&#126;')
        .replace(/\x01\x01/g, '~~');
}

function renderLatex() {
    var contentWrapper = document.getElementById('content-wrapper');
    if (contentWrapper && typeof renderMathInElement !== 'undefined') {
        renderMathInElement(contentWrapper, {
            delimiters: [
                { left: "${'$'}${'$'}", right: "${'$'}${'$'}", display: true },
                { left: "${'$'}", right: "${'$'}", display: false },
                { left: "\\(", right: "\\)", display: false },
                { left: "\\[", right: "\\]", display: true },
            ],
            throwOnError: false,
        });
    }
}

document.addEventListener('DOMContentLoaded', function() {
    var contentWrapper = document.getElementById('content-wrapper');
    if (!contentWrapper) return;

    var originalContent = contentWrapper.innerHTML.trim();
    var protected = protectMath(originalContent);
    var processed = protected.text;

    if (typeof marked !== 'undefined' && isMarkdownContent(protected.text)) {
        try {
            processed = marked.parse(protectTilde(protected.text));
        } catch (e) {
            console.error('Markdown 转换失败:', e);
            processed = protected.text;
        }
    } else if (!originalContent.includes('<')) {
        processed = protected.text.replace(/\n/g, '<br>');
    }

    contentWrapper.innerHTML = restoreMath(processed, protected.mathBlocks);
    renderLatex();
});
                </script>
            </body>
            </html>
        """.trimIndent()
        }
    }

    /**
     * Example: smartCitationMaxCount=3 and newItems=[MainInfoType1, Snippet(index=7,
     * originCitationNum=3)] give items of size 3 ending in DEFAULT, set expandedStates[7]=true and
     * call listener(1) after the notify. With a count of 0 or less nothing is appended or
     * pre-expanded.
     */
    fun setItems(
        smartCitationMaxCount: Int,
        newItems: List<ReferenceItem>,
    ) {
        items.clear()
        items.addAll(newItems)
        var expandedPosition = -1
        if (smartCitationMaxCount > 0) {
            // The placeholder goes after all new items, so positions from newItems.withIndex() are
            // also adapter positions.
            items.add(DefaultReferenceItem.DEFAULT)
            for ((position, item) in newItems.withIndex()) {
                if (item is Snippet) {
                    val originCitationNum = item.originCitationNum
                    val index = item.index
                    if (originCitationNum == smartCitationMaxCount) {
                        // 自动展开该条目
                        expandedStates[index] = true
                        Log.d("ReferenceDialogAdapter", "默认展开条目: position=$position, index=$index, originCitationNum=$originCitationNum")
                        // When several snippets match, each is marked expanded but only the last
                        // one's position is reported.
                        expandedPosition = position
                    }
                }
            }
        }
        // Full refresh, since the whole list was replaced.
        notifyDataSetChanged()
        if (expandedPosition >= 0) {
            // Called after the notify so the receiver sees the new rows at that position; nothing
            // is called when no snippet matched.
            listener?.invoke(expandedPosition)
        }
    }

    /**
     * When null, setItems reports no expanded position.
     */
    var listener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // These codes must match the when in onCreateViewHolder; any other item type maps to 1001
        // and gets the placeholder layout.
        return when (val item = items[position]) {
            is MainInfoType1 -> 0
            is MainInfoType2 -> 1
            is SnippetTypeName -> 11
            is Snippet -> 21
            else -> 1001
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebViewHolder {
        // Unknown codes fall back to the snippet layout.
        val layoutResId = when (viewType) {
            0 -> R.layout.reference_main_info_type1_layout
            1 -> R.layout.reference_main_info_type2_layout
            11 -> R.layout.reference_snippet_type
            21 -> R.layout.reference_citation_snippet
            1001 -> R.layout.reference_nothing_singleton
            else -> R.layout.reference_citation_snippet
        }
        
        val view = LayoutInflater.from(parent.context)
            .inflate(layoutResId, parent, false)
        return WebViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: WebViewHolder, position: Int) {
        when (val item = items[position]) {
            is MainInfoType1 -> {
                holder.itemView.findViewById<TextView>(R.id.title)?.text = item.title
                holder.itemView.findViewById<TextView>(R.id.desc1)?.text = item.desc1
                holder.itemView.findViewById<TextView>(R.id.desc2)?.text = item.desc2
                holder.itemView.findViewById<TextView>(R.id.year)?.text = item.year
                val gradeView = holder.itemView.findViewById<TextView>(R.id.grade)
                // Each lookup is null-safe, so a layout lacking a view is skipped; a blank grade
                // hides the grade view instead of showing an empty formatted string.
                if (gradeView != null) {
                    if (item.grade.isNotBlank()) {
                        gradeView.text = holder.itemView.context.getString(R.string.article_grade_format, item.grade)
                        gradeView.visibility = View.VISIBLE
                    } else {
                        gradeView.visibility = View.GONE
                    }
                }
            }
            is MainInfoType2 -> {
                holder.itemView.findViewById<TextView>(R.id.title)?.text = item.title
                holder.itemView.findViewById<TextView>(R.id.year)?.text = item.year
            }
            is SnippetTypeName -> {
                holder.itemView.findViewById<TextView>(R.id.typeName)?.text = item.typeName
            }
            // Matched by equality and placed before the Snippet branch; its layout has nothing to
            // bind.
            DefaultReferenceItem.DEFAULT -> {
                // 不进行任何操作，只是占位
            }
            is Snippet -> {
                val wrapperLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.wrapperLayout)
                val webView = holder.itemView.findViewById<WebView>(R.id.referenceWebView)
                val expandIcon = holder.itemView.findViewById<ImageView>(R.id.expandIcon)

                Log.v("ReferenceDialogAdapter", "绑定引用片段：")
                val htmlContent = item.snippet
                val index = item.index
                Log.v("ReferenceDialogAdapter", htmlContent.toString())

                // A layout without referenceWebView gets no setup, no state entry and no click
                // listener.
                if (webView != null) {
                    // Stored so onViewRecycled can tear this WebView down.
                    holder.webView = webView
                    webView.webChromeClient = ReferenceWebChromeClient(1)
                    val settings = webView.settings
                    settings.configure()
                    // A transparent background lets the row's own background show through the
                    // page.
                    webView.setBackgroundColor(Color.TRANSPARENT)
                    webView.isVerticalScrollBarEnabled = false
                    webView.isHorizontalScrollBarEnabled = false
                    val gestureDetector = GestureDetector(holder.itemView.context, WebTapGestureListener(webView, wrapperLayout))
                    webView.setOnTouchListener(GestureTouchListener(1, gestureDetector))
                    // Android exposes an added interface object to JavaScript only from the next
                    // page load, so it is registered before loadDataWithBaseURL; onViewRecycled
                    // removes it under the same name.
                    webView.addJavascriptInterface(JsHeightBridge(webView), "AndroidInterface")

                    // The cleaned text, not the raw snippet, is what both buildHtmlPage and
                    // ReferenceToggleListener receive.
                    val convertedHtml = HtmlCleaner.cleanHtml(htmlContent)
                    Log.v("ReferenceDialogAdapter", "转换后：")
                    Log.v("ReferenceDialogAdapter", convertedHtml)
                    Log.v("ReferenceDialogAdapter", "---------------------------------------------")

                    // New indexes start collapsed; an index already set by setItems or elsewhere
                    // keeps its value.
                    if (!expandedStates.containsKey(index)) {
                        expandedStates[index] = false
                    }
                    val isExpanded = expandedStates[index] ?: false

                    // 折叠时限制内容高度
                    val finalHtml = if (isExpanded) {
                        buildHtmlPage(this, convertedHtml, null)
                    } else {
                        // The "2.5em" value only marks the collapsed variant.
                        buildHtmlPage(this, convertedHtml, "2.5em")
                    }
                    Log.v("ReferenceDialogAdapter", "最终HTML长度: ${finalHtml.length}, 前200个字符: ${finalHtml.take(200)}")
                    // The height is set on every bind, even when loading is skipped, because a
                    // reused holder can still carry another row's height.
                    updateWebViewHeight(this, webView, isExpanded)

                    // 仅当页面内容的哈希变化时才重新加载
                    val lastLoadedHash = webView.getTag(R.id.webView_last_loaded_html) as? Int
                    // The hash covers the whole page, so new content or a changed expanded state
                    // (which alters the CSS) forces a reload, while rebinding the same row in the
                    // same state keeps the page already rendered.
                    val htmlHash = finalHtml.hashCode()
                    if (lastLoadedHash == null || lastLoadedHash != htmlHash) {
                        webView.setTag(R.id.webView_last_loaded_html, htmlHash)
                        webView.loadDataWithBaseURL("file:///android_asset/", finalHtml, "text/html", "UTF-8", null)
                    } else {
                        Log.d("ReferenceDialogAdapter", "HTML未变化，跳过加载")
                    }

                    if (isExpanded) {
                        expandIcon?.setImageResource(R.drawable.ic_reference_collapse)
                    } else {
                        expandIcon?.setImageResource(R.drawable.ic_reference_expand)
                    }

                    // The listener is replaced on every bind so it refers to the current item,
                    // page text, WebView and icon.
                    wrapperLayout.setOnClickListener(ReferenceToggleListener(this, item, convertedHtml, webView, expandIcon))
                }
            }
        }
    }

    override fun onViewRecycled(holder: WebViewHolder) {
        super.onViewRecycled(holder)
        // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) at this point, so it is only
        // logged.
        val recycledPosition = holder.bindingAdapterPosition
        Log.d("ReferenceDialogAdapter", "onViewRecycled 被调用, 条目角标=$recycledPosition")

        // Only holders whose Snippet bind stored a WebView reach this block.
        holder.webView?.let { webView ->
            // 清理WebView和其JavaScript接口
            webView.apply {
                removeJavascriptInterface("AndroidInterface")
                stopLoading()
                clearHistory()
                // Passing true also deletes disk files, and the WebView cache is shared by the
                // whole app.
                clearCache(true)
                // Blanking the page and clearing the hash tag together make the next bind load
                // again; with the tag kept, an equal hash would skip the load and leave the blank
                // page.
                loadUrl("about:blank")
                // 重置最后加载的HTML哈希
                setTag(R.id.webView_last_loaded_html, null)
            }

            // 清理引用
            holder.webView = null
        }
    }
}
