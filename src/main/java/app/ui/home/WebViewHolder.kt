package app.ui.home

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView

internal class WebViewHolder(
    private val adapter: ReferenceDialogAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    /**
     * Reading webView before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView

}
