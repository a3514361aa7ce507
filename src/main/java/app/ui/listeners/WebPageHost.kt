package app.ui.listeners

import ai.dorravex.app.R
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import json.stream.DispatchTask

/**
 * The web page's host (the decompiled `com.bumptech.glide.f_2(activity)`, which is not Glide) for its chrome client:
 * a page's request for the camera or the microphone asks the user (PermissionActions 0/4 ask Android, 1 denies), then
 * grants the page what Android allowed; a permission Android refuses for good offers the app's settings (2, 3).
 */
class WebPageHost(val activity: Activity) {
    /** The page's permission request waiting for the user's answer (DispatchTask denies and clears it). */
    var pendingRequest: PermissionRequest? = null

    /** The launchers that ask for the camera and the microphone permission for the page. */
    @JvmField var cameraLauncher: ActivityResultLauncher<String>? = null
    @JvmField var audioLauncher: ActivityResultLauncher<String>? = null

    init {
        // Registered without a lifecycle owner: a tab's page sets up its host when its activity has long started.
        (activity as? ComponentActivity)?.activityResultRegistry?.let { registry ->
            cameraLauncher = registry.register("web_camera_" + System.identityHashCode(this), ActivityResultContracts.RequestPermission()) { onAnswer(it, Manifest.permission.CAMERA) }
            audioLauncher = registry.register("web_audio_" + System.identityHashCode(this), ActivityResultContracts.RequestPermission()) { onAnswer(it, Manifest.permission.RECORD_AUDIO) }
        }
    }

    /** Denies the pending permission request and clears it. */
    fun denyPending() {
        pendingRequest?.deny()
        pendingRequest = null
    }

    /** The permission that the page's request still needs from Android, or null when none is missing. */
    private fun missing(request: PermissionRequest): String? = listOfNotNull(
        Manifest.permission.CAMERA.takeIf { PermissionRequest.RESOURCE_VIDEO_CAPTURE in request.resources },
        Manifest.permission.RECORD_AUDIO.takeIf { PermissionRequest.RESOURCE_AUDIO_CAPTURE in request.resources },
    ).firstOrNull { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }

    /** The page asks for the camera and/or the microphone; any other resource is denied. */
    fun onPermissionRequest(request: PermissionRequest) {
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE !in request.resources && PermissionRequest.RESOURCE_AUDIO_CAPTURE !in request.resources) {
            DispatchTask(8, request, this).invoke()
            return
        }
        denyPending()
        pendingRequest = request
        val permission = missing(request) ?: return grantPending()
        val camera = permission == Manifest.permission.CAMERA
        AlertDialog.Builder(activity)
            .setMessage(if (camera) R.string.web_permission_camera else R.string.web_permission_microphone)
            .setPositiveButton(R.string.web_permission_allow) { _, _ -> PermissionActions(this, if (camera) 0 else 4).invoke() }
            .setNegativeButton(R.string.web_permission_deny) { _, _ -> PermissionActions(this, 1).invoke() }
            .setOnCancelListener(DialogCancelListener(0, this))
            .show()
    }

    /** The page gave up its request before the user answered. */
    fun onPermissionRequestCanceled(request: PermissionRequest) {
        if (pendingRequest === request) pendingRequest = null
    }

    private fun grantPending() {
        val request = pendingRequest ?: return
        request.grant(request.resources)
        pendingRequest = null
    }

    /** Android's answer: granted, the page gets it (or the next permission is asked); refused, the page is denied. */
    private fun onAnswer(granted: Boolean, permission: String) {
        val request = pendingRequest ?: return
        when {
            granted -> when (missing(request)) {
                null -> grantPending()
                Manifest.permission.RECORD_AUDIO -> PermissionActions(this, 4).invoke()
                else -> denyPending()
            }
            // Refused for good ("don't ask again"): only the app's settings can allow it now.
            !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> AlertDialog.Builder(activity)
                .setMessage(R.string.web_permission_settings)
                .setPositiveButton(R.string.web_permission_open_settings) { _, _ -> PermissionActions(this, 2).invoke() }
                .setNegativeButton(R.string.web_permission_deny) { _, _ -> PermissionActions(this, 3).invoke() }
                .setOnCancelListener(DialogCancelListener(0, this))
                .show()
            else -> denyPending()
        }
    }
}
