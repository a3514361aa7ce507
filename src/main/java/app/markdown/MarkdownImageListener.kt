/*
 * Logs failed Glide image loads together with the URL they came from, without otherwise changing
 * how Glide handles the request.
 */
package app.markdown

import android.graphics.drawable.Drawable
import ai.dorravex.app.utils.AppLogger
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException

class MarkdownImageListener(private val url: String) : RequestListener<Drawable> {


    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide deliver the resource to the target as usual.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        AppLogger.v(
            this,
            "MarkdownImage",
            "图片加载失败 url=$url, error=${e?.message}"
        )
        // Returning false leaves error handling to Glide and the target.
        return false
    }
}
