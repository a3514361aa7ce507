package app.strict

class StrictModePolicy(
    val flags: Set<*>,
    allowedViolations: Map<String, Set<*>>
) {
    /** Copy of the allowed violations passed to the constructor. */
    val allowedViolations: LinkedHashMap<String, Set<*>>

    /**
     * Entries are copied into a new map in the caller's order, so later changes to the passed map
     * are not seen. The value sets themselves are shared, not copied.
     */
    init {
        val map = LinkedHashMap<String, Set<*>>()
        for ((key, value) in allowedViolations) {
            map[key] = value
        }
        this.allowedViolations = map
    }

    companion object {
        /** Policy with no flags and no allowed violations. */
        @JvmField
        val EMPTY: StrictModePolicy = StrictModePolicy(emptySet<Any?>(), emptyMap())
    }
}
