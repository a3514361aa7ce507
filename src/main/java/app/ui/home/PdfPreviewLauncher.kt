package app.ui.home

import ai.dorravex.app.ui.home.PdfPreviewActivity
import android.content.Context
import android.content.Intent
import android.net.Uri

object PdfPreviewLauncher {
    
    /**
     * 启动 PDF 预览界面
     * @param context 上下文
     * @param pdfUri PDF 文件的 URI
     * @param title 预览界面的标题
     */
    fun openPdfPreview(context: Context, pdfUri: Uri, title: String) {
        // The URI travels as a string extra, so the receiving activity must parse it back into a
        // Uri.
        val intent = Intent(context, PdfPreviewActivity::class.java).apply {
            putExtra("extra_pdf_uri", pdfUri.toString())
            putExtra("extra_title", title)
        }
        context.startActivity(intent)
    }
    
}
