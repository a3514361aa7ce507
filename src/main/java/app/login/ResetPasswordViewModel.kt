/*
 * Holds reset-password state that outlives configuration changes: a loading flag and the sentCodes
 * map.
 */
package app.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

class ResetPasswordViewModel(application: Application) : AndroidViewModel(application) {
    val mutableLoading = MutableLiveData(false)
    /**
     * A read-only view of mutableLoading; both names refer to the same object.
     */
    val loading: LiveData<Boolean> = mutableLoading
    val sentCodes = ConcurrentHashMap<String, Any>()// 记录已发送验证码的手机号
}
