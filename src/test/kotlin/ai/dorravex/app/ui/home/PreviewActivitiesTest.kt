/*
 * Robolectric tests for the image, PDF and Markdown preview screens, and for one route into the
 * Markdown preview. Most tests build the screen's activity from an Intent carrying the extras it
 * reads, then run setup so its views exist. They then check the views and the state recorded by
 * the shadow WebView. The PDF test gets its Intent from PdfPreviewLauncher through a host
 * activity, and polls because it sleeps between looper runs until the viewer URL appears. The
 * reference-sheet test needs the server from startStandIn and recorded consent before MainActivity
 * starts.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.startStandIn
import app.ui.home.RefsItem
import app.ui.home.SearchResultsDialogFragment
import app.ui.home.openReferenceBottomSheet
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.ui.home.PdfPreviewLauncher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayInputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewActivitiesTest {
    /**
     * A getter, so each use reads the application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun imagePreviewShowsThePagesFromTheStartPosition() {
        // Three pages, with start position 1, which is the second page.
        val uris = arrayListOf("file:///a.jpg", "file:///b.jpg", "file:///c.jpg")
        val intent = Intent(app, ImagePreviewActivity::class.java)
            .putStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_URIS, uris)
            .putExtra(ImagePreviewActivity.EXTRA_START_POSITION, 1)
        val activity = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get()
        assertEquals(3, activity.viewPager.adapter!!.itemCount)
        assertEquals(1, activity.viewPager.currentItem)
        // The indicator is 1-based, currentItem plus one over the item count: position 1 of 3
        // reads "2/3".
        assertEquals("2/3", activity.tvIndicator.text.toString())
        // With smoothScroll false the page changes at once, so the indicator is already "3/3" at
        // the next assert.
        activity.viewPager.setCurrentItem(2, false)
        assertEquals("3/3", activity.tvIndicator.text.toString())
        // The close icon finishes the activity.
        activity.ivClose.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pdfPreviewCopiesTheContentFileToTheCacheAndOpensTheViewerPage() {
        // Any bytes do here; the test only checks that the cached copy equals them byte for byte.
        val pdf = "%PDF-1.4 stand-in bytes".toByteArray()
        val uri = Uri.parse("content://ai.dorravex.test/report.pdf")
        // The shadow content resolver returns these bytes when the app opens this content URI.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(pdf))
        // A plain host activity, so the Intent the launcher starts can be read back from its
        // shadow.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        PdfPreviewLauncher.openPdfPreview(host, uri, "report.pdf")
        // The Intent the launcher started is replayed to build the preview activity itself.
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(PdfPreviewActivity::class.java, intent).setup().get()
        assertEquals("report.pdf", activity.binding.header.tvTitle.text.toString())

        // The viewer page's URL prefix; what follows file= is the encoded file URI of the cached
        // copy.
        val viewer = "file:///android_asset/pdfjs/legacy/web/viewer.html?file="
        var url: String? = null
        // At most 100 rounds of looper idle plus a 20 ms sleep, about 2 s, until the WebView
        // reports a loaded URL.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            url = shadowOf(activity.binding.webView).lastLoadedUrl
            if (url != null) break
            Thread.sleep(20)
        }
        assertTrue(url!!.startsWith(viewer))
        // Removes the prefix, decodes the rest back into a file URI and takes its path.
        val copy = File(Uri.parse(Uri.decode(url.removePrefix(viewer))).path!!)
        // The copy lies directly in pdf_temp under the activity's cache directory.
        assertEquals(File(activity.cacheDir, "pdf_temp"), copy.parentFile)
        assertArrayEquals(pdf, copy.readBytes())
        // The viewer page itself comes from the pdfjs npm package, built into the app's assets.
        assertTrue(app.assets.open("pdfjs/legacy/web/viewer.html").reader().readText().contains("<html"))
    }

    @Test
    fun markdownPreviewLoadsTheCleanedTextIntoThePageWithItsRenderers() {
        // A heading, a script element and bold text; once the element is removed, the parts around
        // it join as "## Dose\n**500 mg** daily".
        val intent = Intent(app, MarkdownWebViewActivity::class.java)
            .putExtra(MarkdownWebViewActivity.EXTRA_MARKDOWN_CONTENT, "## Dose\n<script>stealCookies()</script>**500 mg** daily")
            .putExtra(MarkdownWebViewActivity.EXTRA_TITLE, "Guide")
        val activity = Robolectric.buildActivity(MarkdownWebViewActivity::class.java, intent).setup().get()
        assertEquals("Guide", activity.binding.titleBar.tvTitle.text.toString())
        // The page goes in through loadDataWithBaseURL; the asset base URL lets the page's
        // relative asset paths resolve inside the app's assets.
        val load = shadowOf(activity.binding.webview).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/", load.baseUrl)
        assertTrue(load.data, load.data.contains("## Dose\n**500 mg** daily"))
        // Nothing from inside the script element reaches the page.
        assertFalse(load.data.contains("stealCookies"))
        // A rule from the page's own style block, which shows the text was wrapped in the full
        // page template.
        assertTrue(load.data.contains("padding: 16px 16px 30px"))
        // Each renderer asset must be named in the page and also exist in the assets, because open
        // throws for a missing file.
        for (asset in listOf("katex/katex.min.css", "katex/katex.min.js", "katex/auto-render.min.js", "marked/marked.min.js")) {
            assertTrue(asset, load.data.contains(asset))
            app.assets.open(asset).close()
        }
        // The title bar's back icon finishes the activity.
        activity.binding.titleBar.ivBack.performClick()
        assertTrue(activity.isFinishing)
        // Without a title the page is named by the home updates string.
        val untitled = Robolectric.buildActivity(MarkdownWebViewActivity::class.java,
            Intent(app, MarkdownWebViewActivity::class.java)).setup().get()
        assertEquals(app.getString(R.string.home_title_updates), untitled.binding.titleBar.tvTitle.text.toString())
    }

    /** Where the code opens the Markdown preview: "more" on a medicine guide without a web page, in the reference sheet. */
    @Test
    fun aMedicineGuideInTheReferenceSheetOpensInTheMarkdownPreview() { startStandIn().use { server ->
        consentGiven()
        // Consent is recorded first so MainActivity starts into its normal flow.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openReferenceBottomSheet(main.supportFragmentManager, RefsItem(index = 1, type = "med", docId = "aspirin", title = "Aspirin"), 1)
        // await polls until the sheet is found under its tag, and returns it as non-null.
        val sheet = server.await { main.supportFragmentManager.findFragmentByTag("ReferenceBottomSheetDialog") as? SearchResultsDialogFragment }
        server.await { sheet.request }   // the guide's detail (POST /app/chat/medDetail): Markdown, no page
        // The more link starts the next screen from MainActivity.
        sheet.binding!!.moreText.performClick()
        val open = shadowOf(main).nextStartedActivity
        // The started Intent targets the Markdown preview.
        assertEquals(MarkdownWebViewActivity::class.java.name, open.component!!.className)
        val preview = Robolectric.buildActivity(MarkdownWebViewActivity::class.java, open).setup().get()
        // The preview takes its title from the item's title and its body from the Markdown the
        // server returned for this docId.
        assertEquals("Aspirin", preview.binding.titleBar.tvTitle.text.toString())
        assertTrue(shadowOf(preview.binding.webview).lastLoadDataWithBaseURL.data.contains("# Guide aspirin"))
    } }
}
