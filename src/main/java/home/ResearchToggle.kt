package home

/** Posted on the EventBus when a deep-research answer enters or ends its research stages. */
class ResearchToggle(val enabled: Boolean)
