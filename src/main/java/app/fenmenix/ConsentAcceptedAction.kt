/*
 * Resumes a pending consent coroutine with an Agreed outcome holding an empty map, but only if the
 * shared flag shows no earlier resume.
 */
package app.fenmenix

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class ConsentAcceptedAction(
    private val resumed: Ref.BooleanRef,
    private val continuation: CancellableContinuation<AdOutcome>
) : () -> Unit {
    override fun invoke() {
        val consumed = Agreed(emptyMap())
        if (!resumed.element) {
            resumed.element = true
            continuation.resumeWith(Result.success(consumed))
        }
    }
}
