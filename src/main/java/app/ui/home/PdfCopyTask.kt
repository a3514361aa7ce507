/*
 * Copies the content behind a Uri into a new file under the cache directory's `pdf_temp` folder
 * and returns that file. It returns null if the resolver gives no stream or if anything throws.
 */
package app.ui.home

import ai.dorravex.app.ui.home.PdfPreviewActivity
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * 将 Uri 指向的 PDF 复制到缓存目录下的临时文件
 */
class PdfCopyTask(private val activity: PdfPreviewActivity, private val uri: Uri) {
    fun copy(): File? {
        return try {
            val contentResolver = activity.contentResolver
            val inputStream = contentResolver.openInputStream(uri) ?: return null
            val tempDir = File(activity.cacheDir, "pdf_temp")
            if (!tempDir.exists()) tempDir.mkdirs()
            // The name comes from the current millisecond, so two copies started in the same
            // millisecond would target the same file.
            val tempFile = File(tempDir, "temp_pdf_${System.currentTimeMillis()}.pdf")
            // `use` closes both streams even when `copyTo` throws.
            inputStream.use { input ->
                val outputStream = FileOutputStream(tempFile)
                outputStream.use { input.copyTo(it) }
            }
            tempFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
