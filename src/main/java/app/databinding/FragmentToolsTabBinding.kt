package app.databinding

import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.github.lzyzsd.jsbridge.BridgeWebView

/** Binding of the tools tab (layout fragment_tools): the task-centre button, the progress bar and the page. */
class FragmentToolsTabBinding(val root: ConstraintLayout, val clRedPacket: ConstraintLayout, val progressBar: ProgressBar, val webview: BridgeWebView)
