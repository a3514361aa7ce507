/*
 * Handles a click in an SSL error dialog by resolving the handler: kind 0 proceeds with the load
 * despite the error, and any other kind cancels it.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class SslDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final SslErrorHandler handler;

    public SslDialogClickListener(SslErrorHandler sslErrorHandler, int i) {
        this.kind = i;
        this.handler = sslErrorHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                SslErrorHandler sslErrorHandler = this.handler;
                // With a null handler the click does nothing for either kind.
                if (sslErrorHandler != null) {
                    sslErrorHandler.proceed();
                    break;
                }
                break;
            default:
                SslErrorHandler errorHandler = this.handler;
                if (errorHandler != null) {
                    // Cancelling stops the load that raised the SSL error.
                    errorHandler.cancel();
                    break;
                }
                break;
        }
    }
}
