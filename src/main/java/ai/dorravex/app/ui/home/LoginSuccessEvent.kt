package ai.dorravex.app.ui.home

/** Signed in; the home screen starts a new chat. */
class LoginSuccessEvent
