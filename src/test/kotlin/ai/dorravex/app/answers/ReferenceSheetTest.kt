/*
 * Drives ReferenceDialogAdapter inside a RecyclerView hosted by a real MainActivity. The cited
 * snippet is reported through the listener when the list is first laid out. A click on a snippet's
 * wrapper switches its WebView between a fixed 40 dp height, with a two-line clamp in its HTML,
 * and wrap-content. A height reported by the page resizes the view. A second test calls
 * FetchMedDetailLambda and TranslateRequestLambda against the server, checking both the parsed
 * replies and the bodies the server received.
 */
package ai.dorravex.app.answers

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.startStandIn
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.*
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReferenceSheetTest {
    @Test
    fun snippetsExpandAndCollapse() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // The list must be attached with a real size and then measured and laid out, or no rows
        // are bound and the listener never fires.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(list, ViewGroup.LayoutParams(1080, 2000))
        val adapter = ReferenceDialogAdapter()
        list.adapter = adapter
        val expanded = mutableListOf<Int>()
        adapter.listener = { expanded += it }
        // The adapter's positions are: 0 the main info, 1 the section name, 2 and 3 the snippets,
        // and 4 the placeholder the adapter appends.
        adapter.setItems(3, listOf(MainInfoType1("Sepsis guideline", "Society", "2021", "2021", "A"),
            SnippetTypeName("Snippets"), Snippet("first **snippet**", 0, 2), Snippet("second snippet", 1, 3)))
        list.measure(1080, 2000); list.layout(0, 0, 1080, 2000)
        assertEquals(listOf(3), expanded)   // the snippet cited as 3 opens expanded, at position 3
        assertEquals(5, adapter.itemCount)   // with the placeholder row at the end
        assertEquals("Sepsis guideline", list.getChildAt(0).findViewById<TextView>(R.id.title).text)
        assertEquals("Grade A", list.getChildAt(0).findViewById<TextView>(R.id.grade).text)

        // Position 2 holds the first snippet, which is not the cited one, so it starts collapsed.
        val row = list.getChildAt(2)
        val web = row.findViewById<WebView>(R.id.referenceWebView)
        val icon = row.findViewById<ImageView>(R.id.expandIcon)
        // The collapsed height is 40 dp in pixels, truncated by toInt, so the expected value must
        // be converted the same way.
        val collapsedHeight = (40 * activity.resources.displayMetrics.density).toInt()
        assertEquals(collapsedHeight, web.layoutParams.height)
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("-webkit-line-clamp: 2"))
        row.findViewById<ViewGroup>(R.id.wrapperLayout).performClick()
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, web.layoutParams.height)
        assertFalse(shadowOf(web).lastLoadDataWithBaseURL.data.contains("-webkit-line-clamp: 2"))
        assertEquals(R.drawable.ic_reference_collapse, shadowOf(icon.drawable).createdFromResId)
        // This row is at adapter position 2, but its state is kept under key 0 in expandedStates.
        assertTrue(adapter.expandedStates[0]!!)
        row.findViewById<ViewGroup>(R.id.wrapperLayout).performClick()
        assertEquals(collapsedHeight, web.layoutParams.height)
        assertEquals(R.drawable.ic_reference_expand, shadowOf(icon.drawable).createdFromResId)
        // The page reports its height through its JS interface.
        JsHeightBridge(web).setHeight(100f)
        // The new height shows only after the main looper runs. It is then 100 dp in pixels: 100
        // times the density.
        ShadowLooper.idleMainLooper()
        assertEquals((100 * activity.resources.displayMetrics.density).toInt(), web.layoutParams.height)
    }

    @Test
    fun medicineGuideDetailAndTranslationComeFromTheServer() = startStandIn().use { server ->
        val client = MyApplication.instance.networkClient
        // The lambda runs in the runBlocking scope and gives a Result; getOrThrow fails the test
        // on any error before reaching the envelope's data.
        val detail = runBlocking { FetchMedDetailLambda(client, "html-42").invoke(this) }.getOrThrow().data
        assertEquals("html", detail.dataType)
        assertEquals("https://med.example/guide/html-42", detail.link)
        // The request body carries only the document id.
        assertEquals("{\"docId\":\"html-42\"}", server.sent.last { it.path == "/app/chat/medDetail" }.body)

        val translated = runBlocking { TranslateRequestLambda(client, "Sepsis", listOf("fluids first", "then pressors"))() }
            .getOrThrow().data
        // The server's reply prefixes each text with "译：", so each translated field can be traced
        // back to its own input.
        assertEquals("译：Sepsis", translated.titleCn)
        assertEquals(listOf("译：fluids first", "译：then pressors"), translated.snippetsCn)
        // The title is sent as a plain field of the JSON body.
        val sent = Json.parseToJsonElement(server.sent.last { it.path == "/lite/translate" }.body).jsonObject
        assertEquals("Sepsis", sent["title"]!!.jsonPrimitive.content)
    }
}
