package app.fenmenix

/**
 * An outcome that carries one payload map; its values may be null.
 */
data class Agreed(val payload: Map<String, Any?>) : AdOutcome()
