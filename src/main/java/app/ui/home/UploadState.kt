package app.ui.home

/** An attachment's upload state (≡ HomeFragment.UploadStatus, LoadStatus). */
enum class UploadState { PENDING, UPLOADING, SUCCESS, FAILED }
