package app.ui.home

/** Posted on EventBus to start a new chat (drawer's new chat, after login and consent). */
class PostCreatedEvent
