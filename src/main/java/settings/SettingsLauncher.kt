/*
 * Opens SettingsActivity with a resource id and conversation state 1; a null resId throws before
 * the activity starts.
 */
package settings

import ai.dorravex.app.ui.settings.SettingsActivity
import android.content.Context
import android.content.Intent

object SettingsLauncher {
    fun start(packageContext: Context, resId: Int?) {
        val intent = Intent(packageContext, SettingsActivity::class.java)
        intent.putExtra("KEY_RES_ID", resId!!)
        intent.putExtra("KEY_CONVERSATION_STATE", 1)
        packageContext.startActivity(intent)
    }
}
