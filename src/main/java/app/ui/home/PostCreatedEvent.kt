package app.ui.home

/** Posted on EventBus when a sign-in or sign-up has saved a new session. */
class PostCreatedEvent
