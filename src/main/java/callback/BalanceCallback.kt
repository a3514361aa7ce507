package callback

import android.view.View
import android.widget.TextView
import app.ui.home.LoginDialogFragment

/**
 * The red-packet balance (in fen) has come: it is shown in yuan, kept as the amount to cash out, and the share
 * button is enabled. Kind 2 is the share panel's.
 */
class BalanceCallback(
    private val host: LoginDialogFragment,
    private val balanceText: TextView?,
    private val shareButton: View?,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(balance: Any?) {
        val fen = balance as Int
        host.dialogFlag = fen
        balanceText?.text = String.format("%.2f", fen / 100.0)
        shareButton?.isEnabled = true
        shareButton?.alpha = 1f
    }
}
