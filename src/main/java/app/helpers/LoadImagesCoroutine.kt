/*
 * Downloads each non-empty URL in turn as a bitmap with Glide and saves it with its list position,
 * so with an empty first URL the third is still saved as index 2. It shows a toast on the main
 * thread only if nothing threw.
 */
package app.helpers

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import app.media.saveBitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadImagesCoroutine(imageUrls: List<String>,context: Context, successMessage: String) {
    var failed = false
    for ((index,url) in imageUrls.withIndex()) {
        if (url.isNotEmpty()) {
            try {
                val target = Glide.with(context).asBitmap().load(url).submit()
                // get() blocks until the image arrives, so this must run off the main thread.
                val bitmap: Bitmap? = target.get()
                bitmap?.let {
                    saveBitmap(context, it, index)
                }
                Glide.with(context).clear(target)
            } catch (e: Exception) {
                failed = true
                e.printStackTrace()
            }
        }
    }
    // The success toast shows only if every download and save succeeded.
    if (!failed) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
