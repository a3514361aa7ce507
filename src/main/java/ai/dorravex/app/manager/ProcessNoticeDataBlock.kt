/*
 * Shows a toast for a newly registered patient, for a recognised existing patient, or for both,
 * and after each toast removes the matching notices (message type 1 or 2) from AppNoticeManager's
 * shared notice list.
 */
package ai.dorravex.app.manager

import ai.dorravex.app.MyApplication
import android.widget.Toast
import app.data.model.AppNoticeData
import app.dialog.AppNoticeManager
import kotlinx.coroutines.delay

/**
 * 处理新的 notice 数据
 */
internal suspend fun processNoticeDataBlock(
    newPatientData: AppNoticeData?,
    appContext: MyApplication,
    existingPatientData: AppNoticeData?
) {
    if (newPatientData != null) {
        Toast.makeText(appContext, "识别到新患者，自动为您建档，稍后在病历夹中查看", Toast.LENGTH_SHORT).show()
        // type 为 1 的 notice：新建档患者
        AppNoticeManager.notices.removeAll { it.messageType == 1 }
    }

    if (existingPatientData != null) {
        if (newPatientData != null) {
            // When both patients are present, this pause keeps the second short toast from
            // following the first at once.
            delay(2500)
        }
        // A missing name still produces the message, with empty brackets.
        val patientName = existingPatientData.name   ?: ""
        Toast.makeText(appContext, "识别到患者【$patientName】，自动上传病历夹", Toast.LENGTH_SHORT).show()
        // type 为 2 的 notice：已有患者
        AppNoticeManager.notices.removeAll { it.messageType == 2 }
    }
}
