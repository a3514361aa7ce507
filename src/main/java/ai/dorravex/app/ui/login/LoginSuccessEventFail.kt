package ai.dorravex.app.ui.login

/** A sign-in answered but was refused; the home screen shows its login bar and starts a new chat. */
class LoginSuccessEventFail
