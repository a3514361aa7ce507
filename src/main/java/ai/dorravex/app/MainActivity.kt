package ai.dorravex.app

import android.os.Bundle
import app.auth.LocaleActivity
import com.tencent.mmkv.MMKV

/**
 * The launcher activity: hosts the main shell.
 */
class MainActivity : LocaleActivity() {

    /** Bottom margin that the home input asks for while it has the focus. */
    var currentMargin = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** Records the notification request (code 1024), so that the start doesn't ask again. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1024) {
            val record = MMKV.mmkvWithID("permission_request_record")
            permissions.forEach { record.encode(it, true) }
        }
    }

    companion object {
        val defaultFlag = 0
    }
}
