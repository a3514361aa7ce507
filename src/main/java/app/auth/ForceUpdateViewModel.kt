package app.auth

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.C_2
import androidx.lifecycle.a_2
import api.AppUpdateInfo

class ForceUpdateViewModel(application: Application) : a_2(application) {

    val updateUrl = "https://json.config-host.example/prd/app-force-update"

    /**
     * The application must be a MyApplication, or this cast throws.
     */
    val repository = (application as MyApplication).networkClient

    init {
        C_2<Any?>()
    }

    val checkState = C_2<Result<AppUpdateInfo>>()
    /**
     * Starts as null and stays null until a check succeeds.
     */
    val checkResult = C_2<String?>(null)

    override fun onCleared() {}

    companion object
}
