package ai.dorravex.app.ui.settings

/** A setting changed; the home screen starts a new chat. */
class SettingsEvent
