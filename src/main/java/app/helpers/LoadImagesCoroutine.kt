package app.helpers

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import app.media.saveBitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Glide's submit().get() blocks, so this must be called off the main thread.
 */
suspend fun loadImagesCoroutine(imageUrls: List<String>,context: Context, successMessage: String) {
    for ((index,url) in imageUrls.withIndex()) {
        if (url.isNotEmpty()) {
            try {
                val bitmap: Bitmap? = Glide.with(context).asBitmap().load(url).submit().get()
                bitmap?.let {
                    // The index is the position in the whole list, so skipped empty URLs leave
                    // gaps in numbering.
                    saveBitmap(context, it, index)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // The success toast shows even if every download failed.
    withContext(Dispatchers.Main) {
        Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show()
    }
}
