/*
 * Runs the startup check chain (privacy dialog, update checker, FenmeNix manager). Only when the
 * chain's result has ordinal 0 does it ask for POST_NOTIFICATIONS, on Android 13 and later, and
 * only if that permission is not yet granted and no earlier request is recorded.
 */
package app.auth

import ai.dorravex.app.MainActivity
import android.content.pm.PackageManager
import android.os.Build
import app.fenmenix.AdChecker
import app.fenmenix.FenmeNixManager
import app.fenmenix.PrivacyDialogStep
import app.fenmenix.UpdateChecker
import app.lambdas.SwitchFunction0
import app.auth.ForceUpdateViewModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.coroutineScope
import ai.dorravex.app.flow.TypedWrapper

suspend fun notificationPermissionCoroutine(activity: MainActivity) = coroutineScope {
    val wrapper = TypedWrapper(
        mutableListOf<AdChecker>().apply {
            add(PrivacyDialogStep())
            // The update checker receives a factory, cast to a function that returns a
            // ForceUpdateViewModel.
            add(UpdateChecker(SwitchFunction0(7, activity) as () -> ForceUpdateViewModel))
            add(FenmeNixManager())
        }
    )
    val result = wrapper.runSortedSuspend(activity)
    when (result.ordinal) {
        0 -> {
            // Ask for the notification permission unless a request was already recorded
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                val mmkv = MMKV.mmkvWithID("permission_request_record")
                // Only the presence of the key is checked; its stored value is ignored.
                if (!mmkv.containsKey("android.permission.POST_NOTIFICATIONS")) {
                    activity.requestPermissions(
                        arrayOf("android.permission.POST_NOTIFICATIONS"),
                        1024
                    )
                }
            }
        }
    }
}
