package databinding

import android.widget.LinearLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import titlebar.TitleBarBinding

/** Binding of WebActivity's layout (activity_web): the title bar and the page. */
class MarkdownWebViewBinding(val root: LinearLayout, val titleBar: TitleBarBinding, val webview: BridgeWebView)
