package ai.dorravex.app.ui.login

/**
 * Posted on the EventBus by NetworkClient when a token refresh fails and the session is cleared.
 */
class LoginExpiredEvent
