package state

import androidx.lifecycle.MutableLiveData

/** App-wide state read by the phone entry: the login config and the loading flag. */
object AppState {
    class Config(var inviteCodeEnabled: Boolean = false)

    val config = Config()

    val isLoading = MutableLiveData(false)
}
