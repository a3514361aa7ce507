/*
 * Builds the Markwon renderer used for the markdown text, combining HTML, tables, inline LaTeX,
 * soft-break handling, theming and Glide image loading. Each call to createMarkwon builds a new
 * instance. The theme plugin and the image store both receive the same context.
 */
package app.markdown

import android.content.Context
import app.ui.ConfigurableCallbacks
import app.ui.DelegatingCallbacks
import io.noties.markwon.Markwon
import io.noties.markwon.SoftBreakAddsNewLinePlugin
import io.noties.markwon.ext.latex.JLatexMathPlugin
import io.noties.markwon.ext.tables.TableAwareMovementMethod
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.glide.GlideImagesPlugin
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import io.noties.markwon.movement.MovementMethodPlugin

abstract class MarkwonFactory {
    companion object {
        /**
         * 将Markwon实例化
         *
         * @param context 上下文
         * @return Markwon实例
         */
        fun createMarkwon(context: Context): Markwon {
            // The table-aware movement method lets clicks on links inside table cells be handled.
            return Markwon.builder(context).usePlugin(HtmlPlugin.create())
                .usePlugin(MovementMethodPlugin.create(TableAwareMovementMethod.create()))
                .usePlugin(MarkwonInlineParserPlugin.create())
                .usePlugin(
                    JLatexMathPlugin.create(
                        context.getResources().getDimension(2131165362),  // 渲染公式的输出大小
                        ConfigurableCallbacks(6)
                    )
                )
                .usePlugin(WebHostCallback())
                .usePlugin(TablePlugin.create(DelegatingCallbacks(5, context)))
                .usePlugin(SoftBreakAddsNewLinePlugin.create())
                .usePlugin(MarkdownThemePlugin(context))
                .usePlugin(
                    GlideImagesPlugin.create(
                        GlideImageStore(
                            context
                        )
                    )
                )
                .build()
        }
    }
}
