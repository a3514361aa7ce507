package app.ui.listeners

import android.app.Activity
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher

/** The web page's host (the decompiled `com.bumptech.glide.f_2(activity)`, which is not Glide) for its chrome client. */
class WebPageHost(val activity: Activity) {
    /** The page's permission request waiting for the user's answer (DispatchTask denies and clears it). */
    var pendingRequest: PermissionRequest? = null

    /** The launchers that ask for the camera and the microphone permission for the page. */
    @JvmField var cameraLauncher: ActivityResultLauncher<String>? = null
    @JvmField var audioLauncher: ActivityResultLauncher<String>? = null

    /** Denies the pending permission request and clears it. */
    fun denyPending() {
        pendingRequest?.deny()
        pendingRequest = null
    }
}
