package ai.dorravex.app.ui.home

import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.server.ossObjects
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import api.DataResponse
import app.ui.home.AttachmentAdapter
import app.ui.home.AttachmentType
import app.ui.home.MediaItem
import app.ui.home.OssTokenResponse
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
    @Test
    fun stripRowsShowEachUploadStateAndHandOnDeleteAndRetry() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = arrayListOf(
            MediaItem(Uri.parse("file:///photo.jpg"), AttachmentType.IMAGE),
            MediaItem(Uri.parse("content://docs/lab.pdf"), AttachmentType.PDF, "blood-test-results-2025-06.pdf"))
        val retried = mutableListOf<Int>(); val deleted = mutableListOf<Int>()
        val adapter = AttachmentAdapter(items, { retried += it.bindingAdapterPosition }, { deleted += it.bindingAdapterPosition })
        val list = RecyclerView(activity).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity) }
        activity.setContentView(FrameLayout(activity).apply { addView(list, 1000, 400) })
        list.adapter = adapter
        list.measure(1000, 400); list.layout(0, 0, 1000, 400)
        val photo = list.findViewHolderForAdapterPosition(0) as AttachmentAdapter.ImageViewHolder
        val pdf = list.findViewHolderForAdapterPosition(1) as AttachmentAdapter.TextViewHolder
        assertEquals(2, adapter.getItemViewType(1))
        assertEquals("blood-test...-06.pdf", pdf.titleView.text.toString())
        // PENDING: overlay and progress, no retry, no delete.
        assertEquals(View.VISIBLE, photo.progressBar.visibility); assertEquals(View.GONE, photo.iconView.visibility)

        items[0].status = UploadState.FAILED; items[1].status = UploadState.SUCCESS
        adapter.notifyDataSetChanged(); list.measure(1000, 400); list.layout(0, 0, 1000, 400)
        val failed = list.findViewHolderForAdapterPosition(0) as AttachmentAdapter.ImageViewHolder
        val done = list.findViewHolderForAdapterPosition(1) as AttachmentAdapter.TextViewHolder
        assertEquals(View.VISIBLE, failed.actionView.visibility); assertEquals(View.GONE, failed.progressBar.visibility)
        assertEquals(View.GONE, done.rootView.visibility); assertEquals(View.VISIBLE, done.iconView.visibility)
        failed.actionView.performClick(); done.iconView.performClick()
        assertEquals(listOf(0), retried); assertEquals(listOf(1), deleted)
        done.itemView.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action); assertEquals("application/pdf", open.type)
    }

    @Test
    fun uploadTokenFromTheServerThenTheFormUploadToItsBucket() {
        startStandIn().use {
            signIn()
            val client = MyApplication.instance.networkClient
            val token = runBlocking {
                client.get("https://api.example/medseekcn/oss/token", DataResponse.serializer(OssTokenResponse.serializer())).getOrThrow().data
            }
            assertEquals("OSS4-HMAC-SHA256", token.version)

            // The form HomeViewModelUploadMedia sends (its fields, in its order, the file last).
            fun form(signature: String, key: String) = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("success_action_status", "200").addFormDataPart("policy", token.policy)
                .addFormDataPart("x-oss-signature", signature).addFormDataPart("x-oss-signature-version", "OSS4-HMAC-SHA256")
                .addFormDataPart("x-oss-credential", token.xOssCredential).addFormDataPart("x-oss-date", token.xOssDate)
                .addFormDataPart("key", key).addFormDataPart("x-oss-security-token", token.securityToken)
                .addFormDataPart("file", "report_1_0.pdf", "%PDF-1.4 lab".toRequestBody("application/pdf".toMediaTypeOrNull())).build()
            fun send(body: MultipartBody) = client.getClient().newCall(Request.Builder().url(token.host).post(body).build()).execute().use { it.code }
            val key = "${token.dir}/report_1_0.pdf"
            assertEquals(200, send(form(token.signature, key)))
            assertEquals("%PDF-1.4 lab", ossObjects[key])
            assertEquals(403, send(form((if (token.signature[0] == '0') "1" else "0") + token.signature.drop(1), key)))
            assertEquals(400, send(form(token.signature, "reports/someone-else/x.pdf")))
        }
    }
}
