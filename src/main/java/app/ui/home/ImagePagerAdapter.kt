/*
 * Binds a list of image strings to zoomable pages in a RecyclerView. A string starting with "http"
 * is downloaded by Glide as a File into an ImageLoadCallback, which shows it. Any other string is
 * parsed as a URI and set at once. The loads map keeps each holder's current Glide target, so that
 * a rebind can cancel a download meant for an earlier position.
 */
package app.ui.home

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import java.io.File

class ImagePagerAdapter(val imageUris: ArrayList<String>, val zoomEnabled: Boolean) :
   RecyclerView.Adapter<ImagePageViewHolder>() {
   /**
    * One target per holder. Each bind removes the holder's entry, and only an http bind puts a new
    * one back.
    */
   private val loads = HashMap<ImagePageViewHolder, ImageLoadCallback>()

   override fun getItemCount(): Int {
      return this.imageUris.size
   }

   override fun onBindViewHolder(holder: ImagePageViewHolder, position: Int) {
      val uri: String = this.imageUris[position]
      val image = holder.image
      val progress: View = holder.progress
      // Holders are reused, so the previous load and image are released before the new one is set.
      loads.remove(holder)?.let { Glide.with(holder.itemView.context).clear(it) }
      image.recycle()
      image.setMinimumScaleType(1)
      // Zoom can go up to 15x. A double tap zooms to 1.5x while zoom is enabled.
      image.setMaxScale(15.0F)
      image.setDoubleTapZoomScale(1.5F)
      if (this.zoomEnabled) {
         image.setZoomEnabled(true)
         image.setOnTouchListener(ImageZoomTouchListener())
      } else {
         image.setZoomEnabled(false)
         // A double tap scale of 1.0 keeps a double tap from changing the scale while zoom is off.
         image.setDoubleTapZoomScale(1.0F)
         image.setOnTouchListener(null)
      }

      // Also matches "https". skipMemoryCacheOf(true) keeps the downloaded file out of Glide's
      // memory cache.
      if (uri.startsWith("http")) {
         progress.setVisibility(View.VISIBLE)
         loads[holder] = Glide.with(holder.itemView.context)
            .`as`(File::class.java)
            .apply(RequestOptions.skipMemoryCacheOf(true))
            .load(uri)
            .into(ImageLoadCallback(holder))
      } else {
         // Local or content URIs need no download, so no progress is shown.
         progress.setVisibility(View.GONE)
         image.setImage(ImageSource.uri(Uri.parse(uri)))
      }
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePageViewHolder {
      val view: View = LayoutInflater.from(parent.context).inflate(2131492991, parent, false)
      return ImagePageViewHolder(view)
   }
}
