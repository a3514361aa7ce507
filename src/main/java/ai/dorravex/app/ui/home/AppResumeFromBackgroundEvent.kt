package ai.dorravex.app.ui.home

/** The app came back from the background; the home screen reconnects a stalled answer. */
class AppResumeFromBackgroundEvent
