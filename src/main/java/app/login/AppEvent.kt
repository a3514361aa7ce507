package app.login

/** Posted on EventBus when the app's state changes so that screens reload. */
class AppEvent
