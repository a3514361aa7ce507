/*
 * Binds the PDF preview screen. inflate builds activity_pdf_preview, then finds the title bar, the
 * page and the progress bar inside it.
 */
package preview

import ai.dorravex.app.R
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.github.lzyzsd.jsbridge.BridgeWebView
import titlebar.TitleBarBinding

/** Binding of PdfPreviewActivity's layout (activity_pdf_preview): the title bar, the viewer page and its progress bar. */
class ActivityPdfPreviewBinding(val root: LinearLayout, val header: TitleBarBinding, val webView: BridgeWebView, val progressBar: ProgressBar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityPdfPreviewBinding {
            // The layout is inflated with no parent and no attach, so the returned view is its own
            // root, which must be a LinearLayout.
            val root = inflater.inflate(R.layout.activity_pdf_preview, null, false) as LinearLayout
            return ActivityPdfPreviewBinding(root, TitleBarBinding.bind(root.findViewById(R.id.title_bar)), root.findViewById(R.id.web_view), root.findViewById(R.id.progress_bar))
        }
    }
}
