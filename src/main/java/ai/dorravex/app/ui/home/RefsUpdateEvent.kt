package ai.dorravex.app.ui.home

/** A reference of an answer was tapped. */
class RefsUpdateEvent(val answerId: String?, val refIndex: Int, val position: Int)
