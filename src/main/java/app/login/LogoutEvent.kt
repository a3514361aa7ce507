package app.login

/** Posted on EventBus when the user has signed out. */
class LogoutEvent
