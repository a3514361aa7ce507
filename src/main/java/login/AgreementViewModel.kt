package login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The login agreement state, shared by the login activity's fragments (activity-scoped). */
class AgreementViewModel : ViewModel() {
    val agreed = MutableLiveData<Boolean>()
    val sendState = MutableLiveData<Boolean>()
}
