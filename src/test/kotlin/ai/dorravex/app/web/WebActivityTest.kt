package ai.dorravex.app.web

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.consentGiven
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** WebActivity (issue 14, job 1): a page opened from the start, with its title, and the page's `goBack` closing it. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @Test
    fun thePageOpensWithItsTitleAndItsGoBackCallClosesIt() {
        consentGiven()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        // The shell redraws frame after frame (idle() would not return): run tasks until the tab shows.
        repeat(200) { if (main.findViewById<View>(R.id.terms_item) == null) shadowOf(Looper.getMainLooper()).runOneTask() }
        main.findViewById<TextView>(R.id.terms_item).performClick()
        val intent = shadowOf(main).nextStartedActivity
        // The shell's window leaves the screen, as when the new page covers it, so its endless frames stop.
        main.windowManager.removeViewImmediate(main.window.decorView)
        assertEquals(WebActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        val web = controller.get()
        assertEquals(main.getString(R.string.user_agreement), web.findViewById<TextView>(R.id.tv_title).text.toString())
        val page = web.binding.webview as BridgeWebView
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.startsWith("https://static.example/UserAgreementCHADorraVex.html"))

        // The page's bridge call, as window.WebViewJavascriptBridge.callHandler('goBack') posts it.
        page.handleMessageFromJs("""{"handlerName":"goBack","data":"{}","callbackId":"cb_1"}""")
        assertTrue(web.isFinishing)
        // As the finished page would: it leaves the screen and lets go of its subscriptions.
        controller.pause().stop().destroy()
    }
}
