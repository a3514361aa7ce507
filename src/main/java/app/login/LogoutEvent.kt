package app.login

/** Posted on EventBus when the user has signed out; notices stop and screens show the signed-out state. */
class LogoutEvent
