package app.markdown

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.glide.GlideImagesPlugin
import com.bumptech.glide.load.resource.gif.GifOptions

class GlideImageStore(private val context: Context) : GlideImagesPlugin.GlideStore {
    override fun load(drawable: AsyncDrawable): RequestBuilder<Drawable> {
        val destination = drawable.destination
        val isLocal = destination.startsWith("android.resource://")
        val request: RequestBuilder<Drawable>
        if (isLocal) {
            val resId = destination.substringAfterLast("/")
            val resourceId = context.getResources().getIdentifier(
                resId,
                "drawable",
                context.getPackageName()
            )
            if (resourceId != 0) {
                request = Glide.with(context)
                    .`as`(Drawable::class.java).load(resourceId)
            } else {
                request = Glide.with(context).load(destination)
            }
        } else {
            val glideRequest = Glide.with(context).load(destination)
                .set(GifOptions.DISABLE_ANIMATION, true)
            val glider = MarkdownImageListener(destination)
            // 以该监听器替换已有的加载监听
            glideRequest.listener(null)
            glideRequest.addListener(glider)
            request = glideRequest
        }
        return request
    }

    override fun cancel(target: Target<*>) {
        // Clearing the target through Glide stops any load still running for it and releases its
        // resource.
        Glide.with(context).clear(target)
    }
}
