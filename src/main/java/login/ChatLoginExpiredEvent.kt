package login

/** Posted on EventBus when the chat stream answers that the login has expired (AUTH-LOGIN-100006). */
class ChatLoginExpiredEvent
