/*
 * Glide target for one image page: when the download finishes it hides the page's progress view
 * and shows the downloaded file by its file URI. On failure it only hides the progress view.
 */
package app.ui.home

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import java.io.File

class ImageLoadCallback(val holder: ImagePageViewHolder) : CustomTarget<File>() {
   override fun onResourceReady(resource: File, transition: Transition<in File>?) {
      this.holder.progress.setVisibility(View.GONE)
      this.holder.image.setImage(ImageSource.uri(Uri.fromFile(resource)))
   }

   /**
    * Nothing to release here, because ImagePagerAdapter clears this target through Glide before it
    * rebinds the holder.
    */
   override fun onLoadCleared(placeholder: Drawable?) {
   }

   override fun onLoadFailed(errorDrawable: Drawable?) {
      this.holder.progress.setVisibility(View.GONE)
   }
}
