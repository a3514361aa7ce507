package ai.dorravex.app.ui.home

import app.ui.home.MediaItem

/** What the attachment strip asks of the home screen. */
enum class MediaActionType { DELETE_IMAGE, RETRY_DOC, DELETE_DOC }

/** An action on one attachment of the strip. */
class MediaUploadEvent(val action: MediaActionType, val item: MediaItem)
