/*
 * Markwon plugin that installs a link resolver and then overrides theme sizes and colours with
 * values from app resources, after the default theme has been applied.
 */
package app.markdown

import android.content.Context
import app.ui.DelegatingCallbacks
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.core.MarkwonTheme

class MarkdownThemePlugin(private val context: Context) : AbstractMarkwonPlugin() {
    override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
        builder.linkResolver(DelegatingCallbacks(6, this))
    }

    override fun configureTheme(builder: MarkwonTheme.Builder) {
        // The base call runs first, so the values set below replace its defaults.
        super.configureTheme(builder)
        // The multipliers cover heading levels one to six; setting all of them to 1f keeps every
        // heading at body text size.
        builder.blockQuoteWidth(context.getResources().getDimensionPixelSize(2131165376))
            .blockMargin(context.getResources().getDimensionPixelSize(2131165335))
            .linkColor(context.getColor(2131099755))
            .headingBreakHeight(0)// 设置标题下方无分割线
            .thematicBreakHeight(context.getResources().getDimensionPixelSize(2131165334))
            .thematicBreakColor(context.getColor(2131100341))
            .headingTextSizeMultipliers(
                floatArrayOf(
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f
                )
            )
    }
}
