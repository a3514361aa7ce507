package ai.dorravex.app

/** Posted while a sign-in is under way; the home screen hides its login bar. */
class LoadingEvent
