/*
 * Posts a save-patient request built from the entered name and message id. On success it removes
 * the type-3 notices from the shared list, refreshes notices and closes the dialog. On failure it
 * shows an error toast and re-enables both buttons so the user can retry.
 */
package ai.dorravex.app.manager

import ai.dorravex.app.net.ChatListResponse
import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import model.PatientSaveRequest

/**
 * 创建患者 Dialog 的确认操作：保存患者
 */
internal suspend fun showCreatePatientDialogBlock(
    inputName: String,
    msgId: Long,
    activity: Activity,
    btnConfirm: Button,
    btnCancel: Button,
    dialog: Dialog
) {
    try {
        val resp = AppNoticeManager.apiClient.post(
            url = "https://api.service.example/medseekcn/chat/patient/saveFromChat",
            body = PatientSaveRequest(name = inputName, msgId = msgId),
            serializer = PatientSaveRequest.serializer(),
            responseSerializer = ChatListResponse.serializer()
        )

        resp.onSuccess {
            // type 为 3 的 notice：待保存患者
            AppNoticeManager.notices.removeAll { it.type == 3 }
            AppNoticeManager.refreshNotices()
            dialog.dismiss()
        }

        resp.onFailure {
            // Falls back to a generic retry message when the failure carries no message.
            Toast.makeText(activity, it.message ?: "保存失败，请重试", Toast.LENGTH_SHORT).show()
            btnConfirm.isEnabled = true
            btnCancel.isEnabled = true
        }

    } catch (e: Exception) {
        // Rethrows coroutine cancellation so the surrounding scope can stop, instead of treating
        // it as a failed save.
        if (e is CancellationException) throw e
        Toast.makeText(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show()
        btnConfirm.isEnabled = true
        btnCancel.isEnabled = true
    }
}
