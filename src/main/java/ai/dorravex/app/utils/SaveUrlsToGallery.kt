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
    urls.forEachIndexed { index, imageUrl ->
        if (imageUrl.isNotEmpty()) {
            try {
                // submit().get() blocks the current thread until the load ends, so this must not
                // be called from the main thread.
                val bitmap = Glide.with(appContext)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                    .get()

                bitmap?.let {
                    // index is the position in urls, so skipped empty entries leave gaps in the
                    // numbering.
                    AppLogger.saveBitmapToGallery(appContext, it, index)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Toast needs the main thread. It is shown even when no image was saved.
    withContext(Dispatchers.Main) {
        Toast.makeText(appContext, messageToShow, Toast.LENGTH_SHORT).show()
    }
}
