package ai.dorravex.app.web

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.server.DOT
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.widget.TextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** WebActivity: a page opened from the start, its title, its JS bridge, its dialogs and prompts. */
@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private lateinit var server: StandInServer
    /**
     * Assigned only in openPage; web and page read through it on every access, so touching either
     * earlier throws the lateinit error.
     */
    private lateinit var controller: ActivityController<WebActivity>
    private val web get() = controller.get()
    private val page get() = web.binding.webview as BridgeWebView

    /**
     * Runs before every test, so each test starts with its own server, which tearDown closes
     * afterwards.
     */
    @Before
    fun setUp() {
        server = startStandIn()
        consentGiven()
    }

    @After
    fun tearDown() = server.close()

    /** The user agreement, opened from the Settings tab's terms row of the shell that the start shows. */
    private fun openPage(): MainActivity {
        // setup() takes MainActivity through create, start and resume, so its views and bottom
        // navigation exist before the tab is switched.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        // Switching tabs is posted work; idling lets the settings content appear before terms_item
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<TextView>(R.id.terms_item).performClick()
        // The Intent the click started is reused unchanged to build WebActivity, so the activity
        // sees the same extras it would get in the app.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        return main
    }

    /** The page calls [handler] as window.WebViewJavascriptBridge.callHandler posts it; the answers wait for the page's bridge. */
    private fun call(handler: String, param: String = "{}"): () -> String? {
        // The id is fixed per handler name, so a second call of the same handler is found through
        // lastOrNull as the most recent answer; for example getToken answers to "cb_getToken".
        val id = "cb_$handler"
        // The param is wrapped as {"param":...}; the default "{}" sends {"param":{}}.
        page.handleMessageFromJs(JSONObject().put("handlerName", handler).put("data", """{"param":$param}""").put("callbackId", id).toString())
        // The result is a function, not a value: it gives null until an answer with this id has
        // been queued. Some tests read it at once, others hand it to server.await for handlers
        // that answer later.
        return { page.startupMessages!!.lastOrNull { it.responseId == id }?.responseData }
    }

    /** A dialog's button: its listener runs from the main looper, as the dialog posts it. */
    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // The button's listener only runs once the main looper is idled, so assertions after press
        // see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun thePageOpensWithItsTitleAndItsGoBackCallClosesIt() {
        val main = openPage()
        assertEquals(main.getString(R.string.user_agreement), web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The loaded URL doubles as the failure message, and only its start is compared, so
        // anything appended after the page name still passes.
        assertTrue(shadowOf(page).lastLoadedUrl, shadowOf(page).lastLoadedUrl.startsWith("https://static.example/UserAgreementCHADorraVex.html"))
        // The goBack answer is never read; only the activity's finishing state is checked.
        call("goBack")
        assertTrue(web.isFinishing)
    }

    @Test
    fun theBridgeAnswersTokensVersionAndSharesAndReloads() {
        // Signing in before the page opens lets the token's own values be compared in the exact
        // JSON the bridge answers with.
        val token = signIn()
        openPage()
        // These are whole-string comparisons, so key order and escaping in the answers must match
        // exactly.
        assertEquals("""{"param":{"token":"${token.accessToken}"}}""", call("getToken")())
        assertEquals("""{"param":{"version":"2.3.1"}}""", call("getVersion")())
        assertEquals("""{"param":{"token":"${token.accessToken}","refreshToken":"${token.refreshToken}"}}""", call("getRefreshToken")())
        // This answer depends on a server round trip, so it is awaited; the next check confirms
        // that the last request the server got was that GET.
        val caseToken = JSONObject(server.await(call("getAiCaseToken"))).getJSONObject("param").getString("token")
        assertTrue(caseToken, caseToken.startsWith("case-"))
        assertEquals("GET /medseekcn/auth/aiCaseToken", server.received.last().let { it.method + " " + it.path })

        // WeChat isn't installed under Robolectric: the link goes to the SDK, which hands nothing on.
        assertEquals("""{"success":true}""", server.await(call("shareUrl", """{"url":"https://h5.example/#/share"}""")))
        // A mini program card reaches WeChat's API with its thumbnail, loaded off the main thread.
        call("shareMiniProgram", """{"webPageUrl":"https://h5.example","userName":"gh_mini","path":"pages/index","title":"T","text":"D","miniProgramImageUrl":"$DOT"}""")
        // Drains every activity start recorded on the application, keeps those aimed at the
        // com.tencent.mm package, decodes their extras back into a SendMessageToWX.Req, and takes
        // the first whose media is a mini program. Await repeats this until the card appears.
        val card = server.await { generateSequence { shadowOf(web.application).nextStartedActivity }.filter { it.component?.packageName == "com.tencent.mm" }
            .map { SendMessageToWX.Req().apply { fromBundle(it.extras) }.message }.firstOrNull { it.mediaObject is WXMiniProgramObject } }
        assertEquals("T", card.title)
        assertTrue(card.thumbData!!.isNotEmpty())
        // A mini program without its user name can't be shared: the page gets no answer, the user a toast.
        call("shareMiniProgram", """{"webPageUrl":"https://h5.example","path":"pages/index","title":"T","text":"D"}""")
        assertEquals("Share failed: null", server.await { ShadowToast.getTextOfLatestToast() })

        call("reload")
        // The shadow counts reload calls, and exactly one is expected from the single reload call.
        assertEquals(1, shadowOf(page).reloadInvocations)
    }

    @Test
    fun aCertificateErrorAsksWhetherToGoOnAndTheCameraAndMicrophoneAreAskedFor() {
        openPage()
        // Shadow.newInstanceOf builds handlers without their real constructor; their shadows
        // record proceed and cancel, which the assertions below read.
        val proceed = Shadow.newInstanceOf(SslErrorHandler::class.java)
        val cancel = Shadow.newInstanceOf(SslErrorHandler::class.java)
        // Each pass raises a fresh error dialog and presses one button: positive for the handler
        // expected to proceed, negative for the one expected to cancel.
        for ((handler, button) in listOf(proceed to DialogInterface.BUTTON_POSITIVE, cancel to DialogInterface.BUTTON_NEGATIVE)) {
            // The SslError is null, so this passes only if the client shows its dialog without
            // reading the error.
            shadowOf(page).webViewClient.onReceivedSslError(page, handler, null)
            press(ShadowAlertDialog.getLatestAlertDialog(), button)
        }
        assertTrue(shadowOf(proceed).wasProceedCalled() && !shadowOf(proceed).wasCancelCalled())
        assertTrue(shadowOf(cancel).wasCancelCalled() && !shadowOf(cancel).wasProceedCalled())

        // answer stays null until the activity replies: grant stores the granted resources, deny
        // stores an empty list.
        class Request(vararg val res: String) : PermissionRequest() {
            var answer: List<String>? = null
            override fun getOrigin(): Uri = Uri.parse("https://h5.example")
            override fun getResources() = arrayOf(*res)
            override fun grant(resources: Array<out String>) { answer = resources.toList() }
            override fun deny() { answer = emptyList() }
        }
        // One full round: the page's request, the activity's camera or microphone prompt, a
        // positive press, the Android permission request the activity then makes, and the result
        // the test supplies. It returns the newest dialog so that a follow-up dialog can be
        // checked.
        fun ask(request: Request, permission: String, result: Int): AlertDialog {
            shadowOf(page).webChromeClient.onPermissionRequest(request)
            val prompt = if (permission == Manifest.permission.CAMERA) R.string.web_permission_camera else R.string.web_permission_microphone
            assertEquals(web.getString(prompt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE)
            val asked = shadowOf(web).lastRequestedPermission
            assertEquals(listOf(permission), asked.requestedPermissions.toList())
            // On a grant the application shadow also holds the permission, so later permission
            // checks agree with the result passed in.
            if (result == PackageManager.PERMISSION_GRANTED) shadowOf(web.application).grantPermissions(permission)
            // requestCode and permissions are echoed from the activity's own request, as the
            // system would return them.
            web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
            return ShadowAlertDialog.getLatestAlertDialog()
        }
        // The camera, allowed by the user and by Android: the page gets it.
        val camera = Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        ask(camera, Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), camera.answer)
        // The microphone, refused by Android for good: the app's settings are offered, and the page is denied.
        val microphone = Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        val settings = ask(microphone, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED)
        assertEquals(web.getString(R.string.web_permission_settings), shadowOf(settings).message)
        press(settings, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(web).nextStartedActivity.action)
        assertEquals(emptyList<String>(), microphone.answer)
    }

    @Test
    fun aDownloadTheSiteOffersGoesToDownloadsAndItsEndOffersToViewIt() {
        openPage()
        shadowOf(page).downloadListener.onDownloadStart("https://files.example/report.pdf", "UA", "attachment; filename=report.pdf", "application/pdf", 10)
        // single() also asserts that exactly one download id was enqueued.
        val id = web.receiverHelper!!.downloadIds.single()
        val dm = web.getSystemService(DownloadManager::class.java)
        // The DownloadManager shadow keeps each enqueued request by id, which lets the enqueued
        // URI be compared.
        assertEquals("https://files.example/report.pdf", shadowOf(dm).getRequest(id).let { shadowOf(it).uri.toString() })

        web.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The receiver's work is posted, so idling is needed before the completion dialog exists.
        shadowOf(Looper.getMainLooper()).idle()
        // This is a custom dialog rather than an AlertDialog, so it is found as the latest dialog
        // and checked through its own view ids.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(web.getString(R.string.download_complete_title), dialog.findViewById<TextView>(R.id.title).text.toString())
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(web).nextStartedActivity.action)
    }
}
