package ai.dorravex.app.ui.login

/** The WeChat sign-in result, posted sticky; the home screen consumes it on resume. */
class LoginResultEvent(val token: String?, val message: String?)
