package app.ui.listeners

import android.app.Activity
import android.webkit.PermissionRequest

/** The web page's host (the decompiled `com.bumptech.glide.f_2(activity)`, which is not Glide) for its chrome client. */
class WebPageHost(val activity: Activity) {
    /** The page's permission request waiting for the user's answer (DispatchTask denies and clears it). */
    var pendingRequest: PermissionRequest? = null
}
