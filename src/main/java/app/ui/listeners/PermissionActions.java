/*
 * Runs one of five permission-related actions against a WebPageHost, picked by kind: asking for
 * camera or microphone permission through the host's launchers, denying the pending web permission
 * request, or opening the system settings screen for this app. The launcher fields are cast to
 * ActivityResultLauncher, so they must hold one. Each action returns Unit.
 */
package app.ui.listeners;

import ai.dorravex.app.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.helpers.UiHelpers;
import androidx.activity.result.ActivityResultLauncher;

public final class PermissionActions implements Function0 {
    public final int kind;
    public final WebPageHost glide;

    public PermissionActions(WebPageHost webPageHost, int i) {
        this.kind = i;
        this.glide = webPageHost;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((ActivityResultLauncher) this.glide.cameraLauncher).launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            case 1:
                this.glide.denyPending();
                return Unit.INSTANCE;
            case 2:
                WebPageHost webPageHost = this.glide;
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // Uri.fromParts builds a package URI from the activity's package name, which
                    // points the settings screen at this app.
                    intent.setData(Uri.fromParts("package", webPageHost.getActivity().getPackageName(), null));
                    Context context = webPageHost.getActivity();
                    context.startActivity(intent);
                } catch (Exception e) {
                    // If starting the screen throws, the stack trace is printed and a toast is
                    // shown instead.
                    e.printStackTrace();
                    UiHelpers.showToast(webPageHost.getActivity(), webPageHost.getActivity().getString(R.string.settings_open_not_support));
                }
                // The pending request is denied whether or not settings opened, then cleared so a
                // later call finds nothing to deny.
                PermissionRequest permissionRequest = (PermissionRequest) webPageHost.getPendingRequest();
                if (permissionRequest != null) {
                    permissionRequest.deny();
                }
                webPageHost.setPendingRequest(null);
                return Unit.INSTANCE;
            case 3:
                WebPageHost host = this.glide;
                PermissionRequest pendingRequest = (PermissionRequest) host.getPendingRequest();
                if (pendingRequest != null) {
                    pendingRequest.deny();
                }
                host.setPendingRequest(null);
                return Unit.INSTANCE;
            default:
                ((ActivityResultLauncher) this.glide.audioLauncher).launch("android.permission.RECORD_AUDIO");
                return Unit.INSTANCE;
        }
    }
}
