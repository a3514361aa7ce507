package markdown

import io.noties.markwon.Markwon

/** The one Markwon instance of the chat list, made once with the application context. */
object MarkdownHolder {
    var markwon: Markwon? = null
}
