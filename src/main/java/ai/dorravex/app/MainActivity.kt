package ai.dorravex.app

import ai.dorravex.app.ui.home.NaviFragment
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.auth.notificationPermissionCoroutine
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.auth.ForceUpdateViewModel
import app.auth.LocaleActivity
import app.helpers.ViewModelGetter
import com.tencent.mmkv.MMKV

/**
 * The launcher activity: hosts the main shell.
 */
class MainActivity : LocaleActivity() {

    /** Bottom margin that the home input asks for while it has the focus. */
    var currentMargin = 0

    /** The forced-update check's view model (the start's UpdateChecker asks for it through SwitchFunction0(7)). */
    val forceUpdate: Lazy<ForceUpdateViewModel> = ViewModelLazy(
        ForceUpdateViewModel::class,
        { ViewModelGetter(this, 0)() as ViewModelStore },
        { ViewModelGetter(this, 1)() as ViewModelProvider.Factory }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.main_container, NaviFragment()).commitNow()
        // The start's steps: consent, update check, ad, then the notification request (1024).
        lifecycleScope.launch { notificationPermissionCoroutine(this@MainActivity) }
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
