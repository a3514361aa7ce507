package app.dialog

import android.content.DialogInterface

/** The save-to-patient dialog's dismissal: the manager lets go of it and the polling stopped for it goes on. */
class DialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        AppNoticeManager.dialogRef = null
        AppNoticeManager.clearPendingPopup()
        AppNoticeManager.startPolling()
    }
}
