package app.ui.home

/** Posted when a deep-research answer's stream ends without a detail merge. */
class DeepResearchDoneEvent
