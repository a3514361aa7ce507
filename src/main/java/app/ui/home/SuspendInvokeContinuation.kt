/*
 * Resumes ChatRepository.fetchOssToken after a suspension: invokeSuspend stores the result, sets
 * label's sign bit, and calls fetchOssToken again with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.home

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendInvokeContinuation(
    val repository: ChatRepository,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.label = label or Integer.MIN_VALUE
        return ChatRepository.fetchOssToken(repository, this)
    }
}
