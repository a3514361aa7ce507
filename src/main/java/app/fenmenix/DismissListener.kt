package app.fenmenix

import androidx.lifecycle.MutableLiveData
import api.AppUpdateInfo
import kotlin.jvm.internal.Ref

class DismissListener(
    private val dismissed: Ref.BooleanRef,
    private val owner: MutableLiveData<Result<AppUpdateInfo?>>,
    private val observer: LiveDataResumer
) : (Throwable?) -> Unit {
    /**
     * Sets the dismissed flag, then removes observer from owner; the throwable is ignored.
     */
    override fun invoke(it: Throwable?) {
        dismissed.element = true
        owner.removeObserver(observer)
    }
}
