/*
 * Tests the home screen's attachment strip at three levels: AttachmentAdapter alone in a bare
 * activity, the upload token and form post against a StandInServer, and the whole path from
 * MainActivity of picking, uploading and sending with a question. The adapter test changes
 * MediaItem.status on the list it passed in and lays the list out again, because the adapter shows
 * that same list. The end-to-end test polls the adapter's own mediaItems through server.await,
 * because upload results arrive later. It then matches what the chat send carried against the
 * objects held in ossObjects.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.MainActivity
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import android.Manifest
import android.content.ClipData
import android.os.Looper
import android.provider.MediaStore
import java.io.File
import java.io.RandomAccessFile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.shadows.ShadowToast
import ai.dorravex.app.R
import ai.dorravex.app.server.ossObjects
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.AIListAdapter
import app.ui.home.AttachmentAdapter
import app.ui.home.AttachmentType
import app.ui.home.MediaItem
import app.ui.home.OssTokenResponse
import app.ui.home.QuestionItem
import app.ui.home.UploadState
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttachmentTest {
    /**
     * Binds a photo row and a named PDF row, then checks each row's views for the PENDING, FAILED
     * and SUCCESS states and which callback each button reaches.
     */
    @Test
    fun stripRowsShowEachUploadStateAndHandOnDeleteAndRetry() {
        // A plain Activity hosts the list, so shadowOf(activity) can record the intent that the
        // PDF row's tap starts.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Neither item is given a status, and the first checks expect the PENDING look: the
        // overlay with progress.
        val items = arrayListOf(
            MediaItem(Uri.parse("file:///photo.jpg"), AttachmentType.IMAGE),
            MediaItem(Uri.parse("content://docs/lab.pdf"), AttachmentType.PDF, "blood-test-results-2025-06.pdf"))
        val retried = mutableListOf<Int>(); val deleted = mutableListOf<Int>()
        // Each callback receives the view holder; recording its bindingAdapterPosition shows which
        // row fired, so a mixed-up retry and delete would show up as the wrong index.
        val adapter = AttachmentAdapter(items, { retried += it.bindingAdapterPosition }, { deleted += it.bindingAdapterPosition })
        val list = RecyclerView(activity).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity) }
        activity.setContentView(FrameLayout(activity).apply { addView(list, 1000, 400) })
        list.adapter = adapter
        // Measuring and laying out by hand makes RecyclerView create and bind the holders now;
        // without it, findViewHolderForAdapterPosition returns null.
        list.measure(1000, 400); list.layout(0, 0, 1000, 400)
        val photo = list.findViewHolderForAdapterPosition(0) as AttachmentAdapter.ImageViewHolder
        val pdf = list.findViewHolderForAdapterPosition(1) as AttachmentAdapter.TextViewHolder
        assertEquals(2, adapter.getItemViewType(1))
        // The long name is cut to 20 characters: its first ten, three dots, then its last seven
        // ("-06.pdf").
        assertEquals("blood-test...-06.pdf", pdf.titleView.text.toString())
        // PENDING: overlay and progress, no retry, no delete.
        assertEquals(View.VISIBLE, photo.progressBar.visibility); assertEquals(View.GONE, photo.iconView.visibility)

        // The statuses are changed on the list the adapter holds; notifyDataSetChanged and a new
        // layout rebind both rows, and the holders are fetched again because rebinding may return
        // other instances.
        items[0].status = UploadState.FAILED; items[1].status = UploadState.SUCCESS
        adapter.notifyDataSetChanged(); list.measure(1000, 400); list.layout(0, 0, 1000, 400)
        val failed = list.findViewHolderForAdapterPosition(0) as AttachmentAdapter.ImageViewHolder
        val done = list.findViewHolderForAdapterPosition(1) as AttachmentAdapter.TextViewHolder
        // FAILED swaps progress for the retry action; SUCCESS hides the PDF row's rootView and
        // shows its delete icon.
        assertEquals(View.VISIBLE, failed.actionView.visibility); assertEquals(View.GONE, failed.progressBar.visibility)
        assertEquals(View.GONE, done.rootView.visibility); assertEquals(View.VISIBLE, done.iconView.visibility)
        // Retry on row 0 and delete on row 1 each reach only their own callback, once each.
        failed.actionView.performClick(); done.iconView.performClick()
        assertEquals(listOf(0), retried); assertEquals(listOf(1), deleted)
        // A tap on the uploaded PDF row itself starts an ACTION_VIEW intent typed application/pdf.
        done.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action); assertEquals("application/pdf", open.type)
    }

    /**
     * Gets an OSS form-upload token from the server with the signed-in client, then posts
     * multipart forms straight to the token's host to see which forms it accepts.
     */
    @Test
    fun uploadTokenFromTheServerThenTheFormUploadToItsBucket() {
        // use closes the server when the block ends, including when an assertion fails.
        startStandIn().use {
            signIn()
            val client = MyApplication.instance.networkClient
            // The token's version must match the x-oss-signature-version value that the form below
            // sends.
            val token = runBlocking { client.get("https://api.example/medseekcn/oss/token", OssTokenResponse.serializer()).getOrThrow() }
            assertEquals("OSS4-HMAC-SHA256", token.version)

            // The form HomeViewModelUploadMedia sends (its fields, in its order, the file last).
            fun form(signature: String, key: String) = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("success_action_status", "200").addFormDataPart("policy", token.policy)
                .addFormDataPart("x-oss-signature", signature).addFormDataPart("x-oss-signature-version", "OSS4-HMAC-SHA256")
                .addFormDataPart("x-oss-credential", token.xOssCredential).addFormDataPart("x-oss-date", token.xOssDate)
                .addFormDataPart("key", key).addFormDataPart("x-oss-security-token", token.securityToken)
                .addFormDataPart("file", "report_1_0.pdf", "%PDF-1.4 lab".toRequestBody("application/pdf".toMediaTypeOrNull())).build()
            // Posts through the app's own OkHttp client and returns only the status code; use
            // closes the response.
            fun send(body: MultipartBody) = client.getClient().newCall(Request.Builder().url(token.host).post(body).build()).execute().use { it.code }
            // The object key sits under the token's dir; ossObjects is keyed the same way, so the
            // stored bytes can be read back.
            val key = "${token.dir}/report_1_0.pdf"
            assertEquals(200, send(form(token.signature, key)))
            assertEquals("%PDF-1.4 lab", ossObjects[key])
            // Flipping the first character (0 to 1, anything else to 0) gives a signature of the
            // same length that no longer matches, and the host answers 403.
            assertEquals(403, send(form((if (token.signature[0] == '0') "1" else "0") + token.signature.drop(1), key)))
            // A valid signature with a key outside the token's dir gets 400, so an upload is held
            // to its own directory.
            assertEquals(400, send(form(token.signature, "reports/someone-else/x.pdf")))
        }
    }

    /**
     * From MainActivity's start: a camera photo (its upload refused before signing in, then retried), photos from the
     * picker (over 30 MB dropped, at most 4), one deleted, one PDF (a second one and a photo beside it refused), each
     * uploaded to the stand-in bucket and shown with its state; a question sent then carries their file entries, empties
     * the strip and shows them in its row, each opening its in-app preview.
     */
    @Test
    fun photosAndAPdfAreUploadedShownAndSentWithAQuestion() { startStandIn().use { server ->
        consentGiven()
        // setup takes the activity through create, start and resume; HomeFragment may still need
        // time to resume, which the next await covers.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.main_container) as NaviFragment
        // Taps below need a resumed HomeFragment with its binding in place.
        val home = server.await { shell.childFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()?.takeIf { it.isResumed } }
        val b = home.binding
        // The start's notification prompt comes first, so that the taps below see only what they start.
        server.await { shadowOf(activity).nextStartedActivityForResult?.takeIf { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" } }
        // The adapter's live list: it changes in place as files are added, uploaded, deleted and
        // sent, so every check reads it directly.
        val items = (b.imageList.adapter as AttachmentAdapter).mediaItems
        // Lays the strip out 4000 px wide so all four slots are bound, then casts the holder at i
        // to the type the caller names.
        fun <T> row(i: Int): T { b.imageList.measure(4000, 400); b.imageList.layout(0, 0, 4000, 400)
            @Suppress("UNCHECKED_CAST") return b.imageList.findViewHolderForAdapterPosition(i) as T }
        // What the tap starts for a result.
        fun tap(v: View): Intent? { while (shadowOf(activity).nextStartedActivityForResult != null) Unit; v.performClick(); shadowOf(Looper.getMainLooper()).idle(); return shadowOf(activity).nextStartedActivityForResult?.intent }
        // Hands a RESULT_OK result back for the request that tap returned, as the camera, picker
        // or file chooser would.
        fun answer(request: Intent?, result: Intent) = shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        fun file(name: String, text: String) = Uri.fromFile(File(activity.cacheDir, name).apply { writeText(text) })
        // Waits until the strip holds exactly n items, all in SUCCESS, and returns that list.
        fun uploaded(n: Int) = server.await { items.takeIf { it.size == n && it.all { m -> m.status == UploadState.SUCCESS } } }
        // Camera permission is granted first, so the camera tap below is expected to start the
        // capture intent itself.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The selector opens the panel with the camera, album and file buttons.
        b.mediaSelector.performClick()
        assertEquals(View.VISIBLE, b.mediaPanel.visibility)

        // tap first drains any earlier requests, so this is the capture request.
        val shot = tap(b.ivCamera)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        // The camera app writes the photo where it is told (the FileProvider's URI).
        activity.contentResolver.openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)!!.use { it.write("JPEG camera".toByteArray()) }
        // The result Intent is empty: the photo is the file written to EXTRA_OUTPUT above.
        answer(shot, Intent())
        // Signed out, the upload fails and leaves one FAILED item; Send stays disabled while it is
        // there.
        server.await { items.singleOrNull()?.takeIf { it.status == UploadState.FAILED } }
        assertFalse(b.send.isEnabled)
        signIn()
        // Once signed in, the row's retry action uploads the same item again until it reaches
        // SUCCESS.
        row<AttachmentAdapter.ImageViewHolder>(0).actionView.performClick()
        uploaded(1)

        // 31 shl 20 is 32505856 bytes (31 MB), just over the 30 MB limit; setLength makes the file
        // that size without writing any content.
        val big = File(activity.cacheDir, "big.jpg").apply { RandomAccessFile(this, "rw").use { it.setLength(31L shl 20) } }
        // Five picks: the oversized file first, then four small photos.
        val picks = listOf(Uri.fromFile(big)) + (1..4).map { file("p$it.jpg", "JPEG $it") }
        // All five URIs go back in one ClipData: the first as its initial item and the other four
        // added after it.
        answer(tap(b.ivAlbum), Intent().apply { clipData = ClipData.newRawUri("", picks[0]).apply { picks.drop(1).forEach { addItem(ClipData.Item(it)) } } })
        // The oversized file is dropped with its toast; with the camera photo already there, only
        // three of the four small ones fit under the limit of 4, and the limit toast reports the
        // rest.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.error_file_too_large)))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.max_image_upload_limit, 4)))
        // The strip now holds the camera photo followed by p1 to p3, all uploaded.
        assertEquals(picks.subList(1, 4), uploaded(4).drop(1).map { it.uri })
        assertNull(tap(b.ivAlbum))   // no free slot
        // Deleting row 3 (p3) frees a slot, leaving three items.
        row<AttachmentAdapter.ImageViewHolder>(3).iconView.performClick()
        assertEquals(3, items.size)

        // The PDF takes the freed slot; uploaded(4) waits for its upload too.
        answer(tap(b.ivFile), Intent().setData(file("lab.pdf", "%PDF-1.4 lab")))
        uploaded(4)
        // A second PDF is refused once one is present, which the max_pdf_upload_limit toast below
        // confirms.
        answer(tap(b.ivFile), Intent().setData(file("more.pdf", "%PDF-1.4 more")))
        // The camera starts nothing while a PDF is in the strip, and the mixed-media toast is the
        // last one shown.
        assertNull(tap(b.ivCamera))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.max_pdf_upload_limit, 1)))
        assertEquals(activity.getString(R.string.error_mixed_media_selection), ShadowToast.getTextOfLatestToast())
        // The PDF picked here has no display name, and its row's title reads PDF.
        val pdf = row<AttachmentAdapter.TextViewHolder>(3)
        assertEquals("PDF", pdf.titleView.text.toString())
        assertEquals(View.GONE, pdf.rootView.visibility)
        // A tap on a row opens the file in the system's viewer.
        pdf.itemView.performClick()
        assertEquals("application/pdf", shadowOf(activity).nextStartedActivity.type)
        // A photo row's image opens the same way, with the photo's local URI as the intent's data.
        row<AttachmentAdapter.ImageViewHolder>(0).imageView.performClick()
        assertEquals(items[0].uri, shadowOf(activity).nextStartedActivity.data)

        b.etAskQuestion.setText("what do these show?")
        // Text plus four uploaded attachments is what enables Send.
        assertTrue(b.send.isEnabled)
        // The remote URLs are captured now, because sending empties items.
        val urls = items.map { it.remoteUrl }
        b.send.performClick()
        // The input and the strip are emptied: Send has nothing left to send again.
        assertEquals("", b.etAskQuestion.text.toString()); assertTrue(items.isEmpty()); assertEquals(View.GONE, b.send.visibility)
        // The server records the chat send; the files array in its JSON body must list the four
        // fileUrl values in strip order.
        val sent = server.await { server.sent.firstOrNull { it.path == "/mdsse/chat/send" } }
        val files = Json.parseToJsonElement(sent.body).jsonObject["files"]!!.jsonArray.map { it.jsonObject["fileUrl"]!!.jsonPrimitive.content }
        assertEquals(urls, files)
        // Each URL, minus the uploads host, is an object key whose stored content is the bytes
        // written earlier, in strip order: camera, p1, p2, lab.pdf.
        assertEquals(listOf("JPEG camera", "JPEG 1", "JPEG 2", "%PDF-1.4 lab"), files.map { ossObjects[it.removePrefix("https://files.uploads.example/")] })

        // The question's row shows its files: a tap on a photo opens the in-app preview of its photos there, one on the
        // PDF (by its name) the in-app PDF preview.
        val rows = (b.list.adapter as AIListAdapter).items
        // The question row turns up in the chat list's adapter once the send is handled.
        val question = server.await { rows.filterIsInstance<QuestionItem>().firstOrNull() }
        // An 8000 px tall layout binds the question row so it can be found by position.
        b.list.measure(1080, 8000); b.list.layout(0, 0, 1080, 8000)
        val shown = b.list.findViewHolderForAdapterPosition(rows.indexOf(question))!!.itemView.findViewById<ViewGroup>(R.id.ll_question_files)
        // One child per sent file: three photos, then the PDF.
        assertEquals(4, shown.childCount)
        // A tap on the second photo opens ImagePreviewActivity.
        shown.getChildAt(1).performClick()
        val images = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, images.component!!.className)
        // Only the three photo URLs are passed, with start position 1, the index of the tapped
        // photo among them.
        assertEquals(files.take(3), images.getStringArrayListExtra(ImagePreviewActivity.EXTRA_IMAGE_URIS))
        assertEquals(1, images.getIntExtra(ImagePreviewActivity.EXTRA_START_POSITION, -1))
        // The PDF child is a TextView reading PDF; its tap passes its URL to PdfPreviewActivity
        // under extra_pdf_uri.
        assertEquals("PDF", (shown.getChildAt(3) as TextView).text.toString())
        shown.getChildAt(3).performClick()
        val pdfPreview = shadowOf(activity).nextStartedActivity
        assertEquals(PdfPreviewActivity::class.java.name, pdfPreview.component!!.className)
        assertEquals(files[3], pdfPreview.getStringExtra("extra_pdf_uri"))
    } }
}
