/*
 * Dialog button callback for a voice recording screen: mode 0 sends the user to this app's system
 * details screen, any other mode asks again for the fragment's permissions.
 */
package app.ui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingsDialogCallback implements Function1 {
    public final VoiceRecordingFragment host;
    public final int mode;

    public SettingsDialogCallback(VoiceRecordingFragment host, int i) {
        this.mode = i;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        AlertDialog dlg = (AlertDialog) obj;
        switch (this.mode) {
            case 0: {
                Intent v = new Intent();
                // Builds the app-details settings intent for this package, adds three launch flags
                // and starts it from the fragment.
                v.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                v.addCategory("android.intent.category.DEFAULT");
                v.setData(Uri.parse("package:" + host.requireContext().getPackageName()));
                v.addFlags(268435456);
                v.addFlags(1073741824);
                v.addFlags(8388608);
                host.startActivity(v, null);
                break;
            }
            default: {
                // Relaunches the fragment's permission launcher with its stored permission array;
                // the result goes to whatever callback that launcher was registered with.
                host.permissionLauncher.launch(host.permissions);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
