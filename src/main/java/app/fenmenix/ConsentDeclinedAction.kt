/*
 * Resumes a pending consent coroutine with a ConsentException as a successful AdOutcome value
 * rather than a thrown error, unless the shared flag shows it was already resumed.
 */
package app.fenmenix

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class ConsentDeclinedAction(
    private val resumed: Ref.BooleanRef,
    private val continuation: CancellableContinuation<AdOutcome>
) : () -> Unit {
    override fun invoke() {
        val result = app.fenmenix.ConsentException("User declined privacy")
        if (!resumed.element) {
            resumed.element = true
            continuation.resumeWith(Result.success(result))
        }
    }
}
