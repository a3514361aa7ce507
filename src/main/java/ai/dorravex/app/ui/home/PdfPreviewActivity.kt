/*
 * Shows a PDF, passed as a string URI extra, inside a WebView with a title header and a back
 * button that finishes the activity. The WebView gets JavaScript, file access and pinch zoom, plus
 * an SslBridgeWebViewClient. When a URI is present, the progress bar appears and pdfViewerLoader
 * runs in lifecycleScope. On destroy the page is swapped for about:blank before teardown.
 */
package ai.dorravex.app.ui.home

import android.os.Bundle
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.auth.LocaleActivity
import kotlinx.coroutines.launch
import preview.ActivityPdfPreviewBinding
import app.ui.home.pdfViewerLoader
import app.ui.listeners.SslBridgeWebViewClient

class PdfPreviewActivity: LocaleActivity() {
companion object{

}
    lateinit var binding:ActivityPdfPreviewBinding
    override fun onCreate(SavedInstanceState: Bundle?) {
        super.onCreate(SavedInstanceState)
        binding= ActivityPdfPreviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // With no URI extra nothing is loaded and the progress bar stays hidden; a missing title
        // falls back to fixed text.
        val pdfUri = intent.getStringExtra("extra_pdf_uri")
        val title = intent.getStringExtra("extra_title")
        binding.header.tvTitle.text = title ?: "PDF 预览"
        binding.header.ivBack.setOnClickListener {
            finish()
        }

        binding.webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
            // Pinch zoom works, but no on-screen zoom buttons are drawn.
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true
        }

        binding.webView.webViewClient = SslBridgeWebViewClient(binding.webView, this)

        pdfUri?.let {
            val uri = it.toUri()
            binding.progressBar.isVisible=true
            // lifecycleScope cancels the loader if the activity is destroyed first.
            lifecycleScope.launch{
                pdfViewerLoader(this@PdfPreviewActivity, uri)
            }
        }
    }
    override fun onDestroy() {
        // Replaces the loaded page before super.onDestroy tears the activity down.
        binding.webView.loadUrl("about:blank")
        super.onDestroy()
    }
}
