package viewmodel

/** The answer-feedback sheet's submit handler: which sheet (dialog) and which screen (host) it reports to. */
class FeedbackViewModel(val kind: Int, val dialog: Any, val host: Any)
