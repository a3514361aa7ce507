package app.login

/** Posted on EventBus when the user has logged off and the session is cleared. */
class LogoutEvent
