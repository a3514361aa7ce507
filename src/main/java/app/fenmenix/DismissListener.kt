package app.fenmenix

import androidx.lifecycle.C_2
import kotlin.jvm.internal.Ref

class DismissListener(
    private val dismissed: Ref.BooleanRef,
    private val owner: C_2,
    private val observer: LiveDataResumer
) : (Throwable?) -> Unit {
    /**
     * Sets the dismissed flag, then passes observer to owner.h; the throwable is ignored.
     */
    override fun invoke(it: Throwable?) {
        dismissed.element = true
        owner.h(observer)
    }
}
