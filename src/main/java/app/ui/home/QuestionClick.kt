package app.ui.home

/** A tapped question's text (ClickDispatcher 3). */
class QuestionClick(val text: String)

/** The question list's click target: [onEvent] receives each tapped question (ClickDispatcher 3). */
class QuestionAdapter(val onEvent: (QuestionClick) -> Unit)
