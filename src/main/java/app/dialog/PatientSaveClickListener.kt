/*
 * Saves a patient name typed into a dialog as a request on AppNoticeManager's scope. Blank input
 * does nothing. Otherwise both buttons stay disabled while the request is pending. On success,
 * filter-21 notices are removed, the pending popup is cleared and the dialog closes. A failed
 * result or a thrown exception shows a toast and enables the buttons again, so the user can retry.
 */
package app.dialog

import ai.dorravex.app.MyApplication
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import api.BaseResponse
import app.data.model.AppNoticeData
import app.data.model.SavePatientFromChatRequest
import app.navigation.RemoveFilter
import kotlinx.coroutines.launch

class PatientSaveClickListener(private val input: EditText, private val patient: AppNoticeData,
                               private val confirmButton: Button,
                               private val cancelButton: Button,
                               private val activity: Activity,
                               private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The text is trimmed, so input of only spaces counts as empty and is ignored.
        val patientName = input.text?.toString()?.trim() ?: ""
        if (patientName.isEmpty()) return
        // A missing chatId is sent as 0.
        val chatId = patient.chatId ?: 0L
        // Both buttons are disabled before launching, so no second tap can start another save or
        // cancel mid-request.
        confirmButton.isEnabled = false
        cancelButton.isEnabled = false
        AppNoticeManager.scope.launch {
            try {
                val resp = MyApplication.instance.networkClient.post(
                    "https://api.clinic.example/appcn/chat/patient/saveFromChat",
                    SavePatientFromChatRequest(patientName, chatId),
                    SavePatientFromChatRequest.serializer(),
                    BaseResponse.serializer()
                )
                resp.onSuccess {
                    // Notices are removed and the popup cleared before the dialog closes.
                    AppNoticeManager.notices.removeAll(RemoveFilter(21))
                    AppNoticeManager.clearPendingPopup()
                    dialog.dismiss()
                }
                resp.onFailure {
                    // The server's message is shown when present; otherwise a fixed retry prompt
                    // is used.
                    Toast.makeText(activity, it.message ?: "保存失败，请重试", Toast.LENGTH_SHORT).show()
                    confirmButton.isEnabled = true
                    cancelButton.isEnabled = true
                }
            } catch (e: Exception) {
                Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show()
                confirmButton.isEnabled = true
                cancelButton.isEnabled = true
            }
        }
    }
}
