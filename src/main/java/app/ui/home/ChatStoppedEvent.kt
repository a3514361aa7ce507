package app.ui.home

/** Posted by stopChatTask when an answer with think content is stopped. */
class ChatStoppedEvent
