package ai.dorravex.app.ui.login

/** A sign-in failed; the home screen shows its login bar and starts a new chat. */
class LoginErrorEvent
