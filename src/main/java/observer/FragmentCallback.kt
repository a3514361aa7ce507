package observer

import ai.dorravex.app.ui.settings.ContactUsFragment
import android.widget.Toast
import api.DataResponse

/** A fragment's LiveData result handler; kind picks it. 12: contact us sent: the server's message (or the error) shown, the screen closed on success. */
class FragmentCallback(private val kind: Int, private val fragment: Any) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            else -> {
                val f = fragment as ContactUsFragment
                val result = p1 as Result<DataResponse<String>>
                val response = result.getOrNull()
                Toast.makeText(f.requireContext(), response?.msg ?: result.exceptionOrNull()?.message, Toast.LENGTH_SHORT).show()
                if (response?.isSuccess() == true) f.requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
