package app.helpers

/** WebCacheCleaner's state for the current user's web cache. */
enum class ClearState { IDLE, CLEARING, COMPLETED }
