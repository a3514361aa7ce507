package app.login

/** Posted on EventBus when the user has signed in; open web pages reload. */
class LoginEvent
