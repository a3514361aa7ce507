/*
 * Shows text passed in the launching intent inside a WebView, under a title bar whose back button
 * closes the screen. onCreate inflates the layout and builds the binding, reads the intent extras,
 * then calls setupWebView before loadMarkdownContent, so the clients and settings are in place
 * before the page loads. loadMarkdownContent wraps the cleaned text in an HTML page whose scripts
 * render Markdown and LaTeX once the page has loaded. onDestroy tears the web view down before the
 * activity goes away.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.R
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import app.auth.LocaleActivity
import titlebar.TitleBarBinding
import databinding.MarkdownWebViewBinding
import app.ui.home.EmptyWebViewClient
import app.ui.listeners.WebChromeChromeClient
import app.ui.listeners.WebPageHost
import html.HtmlCleaner
import androidx.viewbinding.ViewBindings
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeWebView
import webconfig.AccessibilityUtils

class MarkdownWebViewActivity : LocaleActivity() {

    /**
     * Set once in onCreate and read by setupWebView, loadMarkdownContent and onDestroy, so it must
     * be assigned before any of them runs.
     */
    lateinit var binding: MarkdownWebViewBinding

    /**
     * Intent extra keys a caller uses to pass the content, an optional title and whether the body
     * gets padding.
     */
    companion object {
        const val EXTRA_MARKDOWN_CONTENT = "extra_markdown_content"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_NEED_PADDING = "extra_need_padding"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 加载布局并查找必需的子视图
        val root = layoutInflater.inflate(2131492896, null, false)
        // Each required child is looked up by resource ID, and the activity fails at once with a
        // NullPointerException naming the missing resource if one is absent.
        val toolbarView = ViewBindings.findChildViewById<View>(root, 2131296351)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131296351))
        val toolbar = TitleBarBinding.bind(toolbarView)
        // A found view of another type throws ClassCastException here, while a null lookup falls
        // through to the elvis throw.
        val wvMarkdown = ViewBindings.findChildViewById<View>(root, 2131297172) as BridgeWebView?
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(2131297172))
        val layout = root as LinearLayout
                binding = MarkdownWebViewBinding(layout, toolbar, wvMarkdown)
        setContentView(layout)

        // 获取传入的 markdown 内容和标题
        val markdownContent = intent.getStringExtra(EXTRA_MARKDOWN_CONTENT) ?: ""
        // A missing title stays null and is replaced by a string resource below, and a missing
        // padding flag defaults to true.
        val title = intent.getStringExtra(EXTRA_TITLE)
        val needPadding = intent.getBooleanExtra(EXTRA_NEED_PADDING, true)

        // 设置标题
        binding.titleBar.tvTitle.text = title ?: getString(R.string.home_title_updates)
        binding.titleBar.ivBack.setOnClickListener { finish() }

        // 配置 WebView
        setupWebView()

        // 加载 Markdown 内容
        loadMarkdownContent(markdownContent, needPadding)
    }

    /**
     * Runs before any content is loaded: it attaches a chrome client built around a WebPageHost
     * for this activity, applies the shared default settings, makes the background transparent and
     * hides both scrollbars.
     */
    private fun setupWebView() {
        binding.webview.apply {
            webChromeClient = WebChromeChromeClient(null, WebPageHost(this@MarkdownWebViewActivity), null)
            AccessibilityUtils.applyDefaultSettings(settings)
            setBackgroundColor(Color.TRANSPARENT)
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            webViewClient = EmptyWebViewClient()
        }
    }

    /**
     * 将 Markdown 内容加载到 HTML 页面
     */
    private fun loadMarkdownContent(markdownContent: String, needPadding: Boolean) {

        // The cleaned result is inserted raw into the page body. A missing extra arrives here as
        // an empty string, which leaves the wrapper empty and the page blank.
        val cleanedStrings = HtmlCleaner.cleanHtml(markdownContent)
        // Each literal "</script>" becomes "<\/script>", so "a</script>b" is inserted as
        // "a<\/script>b".
        val escapeStrings = cleanedStrings.replace("</script>", "<\\/script>")
        // A three-value CSS shorthand means top, left-and-right, bottom, so true gives 16px top,
        // 16px sides and 30px bottom, and false removes body padding.
        val paddingValue = if (needPadding) "16px 16px 30px" else "0"
            // After DOMContentLoaded the script renders LaTeX, then tests the trimmed wrapper HTML
            // against one regex. That regex has no multiline flag, so anchored forms such as
            // headings or list items match only at the very start of the content, while inline
            // forms like **bold** or [a](b) match anywhere. Before marked parses the content,
            // tildes are protected: "35%~50%" becomes "35%&#126;50%", so no strikethrough spans to
            // the next tilde, while "~~x~~" survives through the \x01 placeholders. Content that
            // is not Markdown and has no '<' has each newline turned into <br>, and HTML is left
            // as it is.
            val htmlContent = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <link rel="stylesheet" href="file:///android_asset/katex/katex.min.css">
                <script src="file:///android_asset/katex/katex.min.js"></script>
                <script src="file:///android_asset/katex/auto-render.min.js"></script>
                <script src="file:///android_asset/marked/marked.min.js"></script>
                <style>
                    * { margin: 0; padding: 0; box-sizing: border-box; }
                    body {
                        font-family: sans-serif-medium, sans-serif;
                        font-size: 15px;
                        line-height: 20px;
                        color: #252525;
                        padding: ${paddingValue};
                        margin: 0;
                        word-wrap: break-word;
                        overflow-wrap: break-word;
                    }
                    #content-wrapper { }
                    div { margin: 0; padding: 0; line-height: 20px; }
                    p { margin: 6px 0; padding: 0; line-height: 20px; font-size: 15px; }
                    p:first-child { margin-top: 0; }
                    p:last-child { margin-bottom: 0; }
                    table { border-collapse: collapse; width: 100%; margin: 8px 0; font-size: 15px; line-height: 20px; }
                    table, th, td { border: 1px solid #ddd; }
                    th, td { padding: 6px; text-align: left; line-height: 20px; white-space: normal; }
                    th { background-color: #f5f5f5; font-weight: bold; }
                    code { background-color: #f5f5f5; padding: 2px 4px; border-radius: 3px; font-family: monospace; font-size: 14px; }
                    pre { background-color: #f5f5f5; padding: 8px; border-radius: 4px; overflow-x: auto; margin: 6px 0; white-space: pre; font-size: 14px; }
                    pre code { background-color: transparent; padding: 0; }
                    blockquote { border-left: 2px solid #ccc; padding-left: 10px; margin: 6px 0; color: #666; line-height: 20px; font-size: 15px; }
                    ul, ol { padding-left: 20px; margin: 6px 0; }
                    li { margin: 2px 0; line-height: 20px; }
                    h1 { font-size: 18px; font-weight: bold; line-height: 24px; margin: 8px 0 4px 0; }
                    h2 { font-size: 17px; font-weight: bold; line-height: 22px; margin: 8px 0 4px 0; }
                    h3 { font-size: 16px; font-weight: bold; line-height: 20px; margin: 6px 0 4px 0; }
                    h4, h5, h6 { font-size: 15px; font-weight: bold; line-height: 20px; margin: 6px 0 4px 0; }
                    h1:first-child, h2:first-child, h3:first-child, h4:first-child, h5:first-child, h6:first-child { margin-top: 0; }
                </style>
            </head>
            <body>
                <div id="content-wrapper" data-collapsed="false">
                    ${escapeStrings}
                </div>
                <script>
                    // 配置 marked.js 选项
if (typeof marked !== 'undefined') {
    marked.setOptions({
        breaks: true,        // 支持 GFM 换行（单个换行符转换为 <br>）
        gfm: true,          // 启用 GitHub Flavored Markdown
        headerIds: false,   // 禁用标题 ID
        mangle: false,      // 不转义邮箱地址
        pedantic: false,    // 不使用原始的 markdown.pl 行为
        sanitize: false     // 不过滤 HTML（我们已经在 Kotlin 中做了清理）
    });
}

// 检测并转换 Markdown 内容
function processMarkdownContent() {
    var contentWrapper = document.getElementById('content-wrapper');
    if (contentWrapper && typeof marked !== 'undefined') {
        var originalContent = contentWrapper.innerHTML.trim();
        
        // 检测是否为 Markdown 格式（简单检测：包含 Markdown 语法特征）
        var isMarkdown = /^#{1,6}\s+|^\s*[-*+]\s+|^\s*\d+\.\s+|\[.*?\]\(.*?\)|!\[.*?\]\(.*?\)|^```|^`.*?`|^>\s+|^\|.*\||\*\*.*?\*\*|\*.*?\*|__.*?__|_.*?_|~~.*?~~|^---+$|^\*\*\*+$/.test(originalContent);
        if (isMarkdown) {
            try {
                // 保护孤立 ~，避免 marked 在 GFM 下将其误判为删除线相关语法
                // 1. 先将 ~~ 替换为不可见占位符，避免被后续步骤误替换
                // 2. 将剩余的孤立 ~ 替换为 HTML 实体 &#126;（浏览器最终渲染为 ~） 
                //    解决问题：假设文本为：人群中35%~50%的比例是睡眠不足的，20%~30%的是严重睡眠不足的
                //    此时显示会异常：50%的比例是睡眠不足的，20%这段文字上会有横向，即两个~中间的文字上会有横线
                // 3. 还原 ~~ 占位符
                var safeContent = originalContent
                    .replace(/~~/g, '\x01\x01')
                    .replace(/~/g, '&#126;')
                    .replace(/\x01\x01/g, '~~');
                    
                // 使用 marked.js 转换 Markdown 为 HTML
                contentWrapper.innerHTML = marked.parse(safeContent);
            } catch (e) {
                console.error('Markdown 转换失败:', e);
            }
        } else {
            // 对于纯文本 或 HTML，也要处理换行符
            // 将文本中的 \n 转换为 <br>（如果不是 Markdown）
            if (!originalContent.includes('<')) {
                // 纯文本，转换换行符
                contentWrapper.innerHTML = originalContent.replace(/\n/g, '<br>');
            }
        }
    }
}

// 渲染 LaTeX 公式
function renderLatex() {
    var contentWrapper = document.getElementById('content-wrapper');
    if (contentWrapper && typeof renderMathInElement !== 'undefined') {
        renderMathInElement(contentWrapper, {
            delimiters: [
                { left: "${'$'}${'$'}", right: "${'$'}${'$'}", display: true }, // 块级模块
                { left: "${'$'}", right: "${'$'}", display: false },
                { left: "\\(", right: "\\)", display: false }, // 行内模式
                { left: "\\[", right: "\\]", display: true }, // 块级模式
            ],
            throwOnError: false,  // 渲染出错时是否抛出异常
        });
    }
}

// 页面加载完成后处理内容
document.addEventListener('DOMContentLoaded', function() {
    // renderLatex一定要先于processMarkdownContent调用，否则会导致公式渲染失败。
    // renderLatex会将latex转换为<math>标签包裹的MathML公式
    renderLatex();
    processMarkdownContent();
});
                </script>
            </body>
            </html>
        """.trimIndent()

        binding.webview.loadDataWithBaseURL(
            "file:///android_asset/",
            htmlContent,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * 在 onDestroy 中清理 WebView 资源
     */
    override fun onDestroy() {
        // Teardown runs in a fixed order: stop any load, turn off JavaScript, clear history, the
        // disk cache and SSL choices, navigate to about:blank, pause, and drop child views. The
        // view is then detached from its parent and only after that destroyed, since
        // WebView.destroy is meant to run once the view has left the hierarchy.
        binding.webview.apply {
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearCache(true)
            clearSslPreferences()
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            (parent as? ViewGroup)?.removeView(this)
            destroy()
        }
        // Called last, so the binding and its web view are still usable throughout the teardown
        // above.
        super.onDestroy()
    }
}
