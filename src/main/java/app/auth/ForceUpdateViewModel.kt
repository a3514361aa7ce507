/*
 * Holds the inputs and outputs of the update check: the update coroutine reads the config URL and
 * the application's network client, and then posts its parsed result into the two LiveData fields.
 */
package app.auth

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.AppUpdateInfo

class ForceUpdateViewModel(application: Application) : AndroidViewModel(application) {

    val updateUrl = "https://json.config-host.example/prd/app-force-update"

    internal val repository = (application as MyApplication).networkClient

    init {
        MutableLiveData<Any?>()
    }

    val checkState = MutableLiveData<Result<AppUpdateInfo?>>()
    val checkResult = MutableLiveData<String?>(null)

    override fun onCleared() {}

    companion object
}
