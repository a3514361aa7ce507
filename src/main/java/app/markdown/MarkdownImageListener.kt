package app.markdown

import android.graphics.drawable.Drawable
import ai.dorravex.app.utils.AppLogger
import D1.d_2
import E1.f_2
import k1.a_2
import n1.w_2

/**
 * Glide request listener for one image URL. Only load failures are logged, together with that URL.
 */
class MarkdownImageListener(private val url: String) : d_2<Drawable> {


    override fun b(resource: Drawable?, target: f_2<Drawable>, dataSource: a_2) {
    }

    override fun a(e: w_2?, target: f_2<Drawable>) {
        AppLogger.v(
            this,
            "MarkdownImage",
            "图片加载失败 url=$url, error=${e?.message}"
        )
    }
}
