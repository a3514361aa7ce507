/*
 * Shows up to two patient toasts. After each toast, the matching notices are removed with
 * RemoveFilter 19 or 20. Either toast is skipped when its notice data is null.
 */
package app.dialog

import ai.dorravex.app.MyApplication
import android.widget.Toast
import app.data.model.AppNoticeData
import app.navigation.RemoveFilter
import kotlinx.coroutines.delay

class PatientCreatedToastTask(private val patientSource: AppNoticeData?, private val application: MyApplication,
                              private val newPatient: AppNoticeData?) {

    suspend fun run() {
        if (patientSource != null) {
            Toast.makeText(application, "识别到新患者，自动为您建档，稍后在病历夹中查看", Toast.LENGTH_SHORT).show()
            AppNoticeManager.notices.removeAll(RemoveFilter(19))
        }
        // With no newPatient the task ends here, after at most the first toast.
        newPatient ?: return
        // 两条提示都出现时，第二条延后显示
        if (patientSource != null) delay(2500L)
        // A null name shows as empty brackets.
        Toast.makeText(application, "识别到患者【${newPatient.name ?: ""}】，自动上传病历夹", Toast.LENGTH_SHORT).show()
        AppNoticeManager.notices.removeAll(RemoveFilter(20))
    }
}
