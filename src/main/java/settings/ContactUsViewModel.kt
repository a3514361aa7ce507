/*
 * Holds the contact-us endpoint, the application's network client and sendResult, which
 * ContactUsClickListener fills with the POST response.
 */
package settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ai.dorravex.app.MyApplication

class ContactUsViewModel(application: Application) : AndroidViewModel(application) {
    val contactUsUrl:String = "https://api.service.example/medseekcn/user/contactUs"
    internal val api = (application as MyApplication).networkClient

    val sendResult = MutableLiveData<Any?>()
    /**
     * Cancels any pending contact-us request once the view model is cleared.
     */
    override fun onCleared() {
        api.cancelRequest(contactUsUrl)
    }

}
