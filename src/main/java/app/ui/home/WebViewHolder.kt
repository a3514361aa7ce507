package app.ui.home

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView

class WebViewHolder(
    private val adapter: ReferenceDialogAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /** The snippet's page, while the row shows one. */
    var webView: WebView? = null

}
