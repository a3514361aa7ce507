package app.ui.home

/** Posted on EventBus with whether the unread notices' overlay shows. */
class BooleanResult(val value: Boolean)
