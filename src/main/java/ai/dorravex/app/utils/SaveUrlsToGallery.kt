/*
 * Downloads each non-empty URL as a bitmap with Glide and saves it through
 * AppLogger.saveBitmapToGallery. Errors are only printed, so later URLs are still tried, and a
 * toast is shown at the end only if none of them threw.
 */
package ai.dorravex.app.utils

import android.content.Context
import android.widget.Toast
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveUrlsToGallery(
    urls: List<String>,
    appContext: android.content.Context,
    messageToShow: String
) {
    var failed = false
    urls.forEachIndexed { index, imageUrl ->
        if (imageUrl.isNotEmpty()) {
            try {
                val target = Glide.with(appContext)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                // Blocks the calling thread until the load finishes; a failed load throws into the
                // catch below.
                val bitmap = target.get()

                bitmap?.let {
                    // index is the position in urls, so skipped empty entries still use up an
                    // index.
                    AppLogger.saveBitmapToGallery(appContext, it, index)
                }
                Glide.with(appContext).clear(target)

            } catch (e: Exception) {
                // One failure hides the final toast but does not stop the loop.
                failed = true
                e.printStackTrace()
            }
        }
    }

    // Toast needs the main thread. It is shown only when every image was saved.
    if (!failed) {
        withContext(Dispatchers.Main) {
            Toast.makeText(appContext, messageToShow, Toast.LENGTH_SHORT).show()
        }
    }
}
