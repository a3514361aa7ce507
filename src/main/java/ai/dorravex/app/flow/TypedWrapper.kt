package ai.dorravex.app.flow

import app.fenmenix.AdChecker
import app.fenmenix.AdOutcome
import app.fenmenix.ConsentException
import app.ui2.HostActivity

/**
 * The start's step runner: ui.wrapper.TypedWrapper's kind 1 (R8 merged it with the bottom tabs' listener), moved
 * here under the name its caller uses. [value] holds the steps.
 */
open class TypedWrapper {
    var value: Any? = null

    constructor(list: List<*>) {
        this.value = list
    }

    /**
     * Runs the sorted steps in turn; a failing check skips a step, a failing run
     * counts as a failure result, and a cancelled result stops the whole run.
     */
    open suspend fun runSortedSuspend(key: HostActivity): FlowEndState {
        @Suppress("UNCHECKED_CAST")
        val steps = (this.value as List<AdChecker>).sortedByDescending { it.priority }
        for (step in steps) {
            val shouldRun = try {
                step.shouldShow(key)
            } catch (e: Exception) {
                false
            }
            if (shouldRun) {
                val result = try {
                    step.show(key)
                } catch (e: Exception) {
                    AdOutcome.Skipped
                }
                // A failing run moves on to the next step; an empty list returns COMPLETED.
                if (result is ConsentException) {
                    return FlowEndState.CANCELLED
                }
            }
        }
        return FlowEndState.COMPLETED
    }
}
