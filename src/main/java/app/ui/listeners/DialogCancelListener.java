/*
 * Reacts to a dialog being cancelled, with kind deciding what owner holds: kind 0 expects a
 * WebPageHost and denies its pending request, while any other kind expects an SslErrorHandler and
 * cancels it. A mismatched owner throws ClassCastException.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;


public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object owner;

    public DialogCancelListener(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((WebPageHost) this.owner).denyPending();
                break;
            default:
                SslErrorHandler sslErrorHandler = (SslErrorHandler) this.owner;
                // A null handler makes cancellation a no-op.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                    break;
                }
                break;
        }
    }
}
