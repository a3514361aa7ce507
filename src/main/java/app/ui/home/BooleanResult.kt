package app.ui.home

/** Posted on EventBus with whether DeepResearch has unread results (the red dot). */
data class BooleanResult(val value: Boolean)
