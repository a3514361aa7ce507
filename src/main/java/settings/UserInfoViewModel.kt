package settings

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class UserInfoViewModel(application: Application) : AndroidViewModel(application) {

    val userInfoUrl:String = "https://api.service.example/medseekcn/user/info"
    val logOffUrl:String = "https://api.service.example/medseekcn/auth/logOff"

    /**
     * Throws ClassCastException at construction unless the Application is MyApplication.
     */
    internal val api = (application as MyApplication).networkClient

    /**
     * Both are typed Any, so observers must cast the response they receive.
     */
    val userInfo = MutableLiveData<Any>()
    val logOffResult = MutableLiveData<Any>()

    override fun onCleared() {
        api.cancelRequest(userInfoUrl)
    }

}
