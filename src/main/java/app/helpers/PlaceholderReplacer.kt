/*
 * Lets renderMarkdown pass a regex replace callback that stores each match in a shared buffer and
 * returns its placeholder. Every mode, whether 0, 1, 2 or any other value, does the same thing: it
 * stores the whole match through AppUtils.addPlaceholder, so the mode only labels the call site.
 */
package app.helpers

import kotlin.text.MatchResult

class PlaceholderReplacer(private val buffer: ArrayList<String>, private val mode: Int) : (MatchResult) -> CharSequence {
    override fun invoke(mr: MatchResult): CharSequence {
        return when (mode) {
            0 -> {
                // 通用模式：代码块
                val block = mr.value
                // 使用通用占位符逻辑
                AppUtils.addPlaceholder(buffer, block)
            }
            1 -> {
                // 通用逻辑一：处理行内代码的占位符替换逻辑
                // 这里调用我们定义的通用方法
                AppUtils.addPlaceholder(buffer, mr.value)
            }

            2 -> {
                // 通用逻辑二：处理块级公式的占位符替换逻辑
                // 同样调用通用方法
                AppUtils.addPlaceholder(buffer, mr.value)
            }

            else -> {
                // 其余模式：同样存放占位符
                AppUtils.addPlaceholder(buffer, mr.value)
            }
        }
    }
}
