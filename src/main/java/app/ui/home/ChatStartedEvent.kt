package app.ui.home

/** Posted by HomeViewModel.startChat when a question is sent. */
data class ChatStartedEvent(val deepResearch: Boolean)
