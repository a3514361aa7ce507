package app.login

/** Posted on EventBus when the account's session is gone for another reason (e.g. the account was closed). */
class AppEvent
