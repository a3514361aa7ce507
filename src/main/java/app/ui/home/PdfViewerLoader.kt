/*
 * Opens a PDF in the activity's WebView through the bundled pdf.js viewer page, passing the
 * document as the URL-encoded file parameter. Content URIs are first copied to a file on the IO
 * dispatcher and passed as a file URI, while other URIs pass through unchanged. If the copy yields
 * null or any step throws, no page loads and the progress bar is hidden.
 */
package app.ui.home

import ai.dorravex.app.ui.home.PdfPreviewActivity
import android.net.Uri
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pdfViewerLoader(activity: PdfPreviewActivity, uri: Uri) {
    try {
        val pdfJsUrl = if (uri.scheme == "content") {
            withContext(Dispatchers.IO) {
                PdfCopyTask(
                    activity,
                    uri
                ).copy()
            }?.let { file ->
                "file:///android_asset/pdfjs/legacy/web/viewer.html?file=" + Uri.encode(
                    Uri.fromFile(file).toString()
                )
            }
        } else "file:///android_asset/pdfjs/legacy/web/viewer.html?file=" + Uri.encode(
            uri.toString()
        )

        pdfJsUrl?.let {
            activity.binding.webView.loadUrl(it)
        } ?: run {
            activity.binding.progressBar.visibility = View.GONE
        }
    } catch (e: Exception) {
        e.printStackTrace()
        activity.binding.progressBar.visibility = View.GONE
    }
}
