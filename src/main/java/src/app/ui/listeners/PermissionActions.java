package app.ui.listeners;

import ai.dorravex.app.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;

import com.bumptech.glide.f_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.R;
import app.helpers.UiHelpers;
import app.launchers.ContentPickerLauncher;

public final class PermissionActions implements Function0 {
    public final int kind;
    public final f_2 glide;

    public PermissionActions(f_2 webPageHost, int i) {
        this.kind = i;
        this.glide = webPageHost;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((ContentPickerLauncher) this.glide.f).launch("android.permission.CAMERA");
                return Unit.INSTANCE;
            case 1:
                this.glide.e();
                return Unit.INSTANCE;
            case 2:
                f_2 webPageHost = this.glide;
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", webPageHost.f().getPackageName(), null));
                    Context context = webPageHost.f();
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    UiHelpers.showToast(webPageHost.f(), webPageHost.f().getString(R.string.settings_open_not_support));
                }
                PermissionRequest permissionRequest = (PermissionRequest) webPageHost.c;
                if (permissionRequest != null) {
                    permissionRequest.deny();
                }
                webPageHost.c = null;
                return Unit.INSTANCE;
            case 3:
                f_2 host = this.glide;
                PermissionRequest pendingRequest = (PermissionRequest) host.c;
                if (pendingRequest != null) {
                    pendingRequest.deny();
                }
                host.c = null;
                return Unit.INSTANCE;
            default:
                ((ContentPickerLauncher) this.glide.e).launch("android.permission.RECORD_AUDIO");
                return Unit.INSTANCE;
        }
    }
}
