package app.markdown

import io.noties.markwon.AbstractMarkwonPlugin

/** A Markwon plugin of the chat's Markwon (MarkwonFactory); it changes none of the defaults. */
class WebHostCallback : AbstractMarkwonPlugin()
