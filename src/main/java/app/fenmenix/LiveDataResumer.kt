/*
 * One-shot LiveData observer: on the first emitted Result it unregisters itself, turns a failure
 * into null via getOrNull, and resumes the waiting coroutine with the update info unless the
 * shared flag is already set.
 */
package app.fenmenix

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import api.AppUpdateInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class LiveDataResumer(
    private val liveData: LiveData<Result<AppUpdateInfo?>>,
    private val resumed: Ref.BooleanRef,
    private val continuation: CancellableContinuation<AppUpdateInfo?>
) : Observer<Result<AppUpdateInfo?>> {
    override fun onChanged(value: Result<AppUpdateInfo?>) {
        liveData.removeObserver(this)
        val info = value.getOrNull()
        if (!resumed.element) {
            resumed.element = true
            continuation.resumeWith(Result.success(info))
        }
    }
}
