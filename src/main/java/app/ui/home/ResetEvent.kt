package app.ui.home

/** Posted by HomeViewModel when a later reload resets the chat. */
data class ResetEvent(val value: Boolean)
