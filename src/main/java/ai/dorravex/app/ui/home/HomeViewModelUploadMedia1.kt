package ai.dorravex.app.ui.home

import ai.dorravex.app.ui.home.HomeFragment.UploadStatus
import ai.dorravex.app.utils.AppLogger
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads one item and reports each status change through viewModel.updates, tagged with the
 * item's list position.
 */
internal class HomeViewModelUploadMedia(
    private val viewModel: HomeViewModel,
    private val position: Int,
    private val item: UploadItem,
    private val context: Context
) {
    suspend fun run(scope: CoroutineScope) {
        item.updateStatus(UploadStatus.UPLOADING)
        viewModel.updates.emit(Pair(position, item))

        // 1. Get OSS credentials
        val token = viewModel.fetchUploadCredentials()
        // Without credentials nothing is copied or sent, and the item is marked failed at once.
        if (token == null) {
            item.updateStatus(UploadStatus.FAILED)
            viewModel.updates.emit(Pair(position, item))
            return
        }

        try {
            // 2. Copy the item into a local file
            val file = viewModel.saveToFile(context, item.uri, item.type) ?: run {
                item.updateStatus(UploadStatus.FAILED)
                viewModel.updates.emit(Pair(position, item))
                return
            }

            // 3. Upload to OSS
            val fileName = "report_${System.currentTimeMillis()}_$position.${file.extension}"
            val ossKey = "${token.dir}/$fileName"
            
            // The policy and signature fields come before the file part, which stays last.
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("policy", token.policy)
                .addFormDataPart("x-oss-signature", token.signature)
                .addFormDataPart("x-oss-signature-version", "OSS4-HMAC-SHA256")
                .addFormDataPart("x-oss-credential", token.credential)
                .addFormDataPart("x-oss-date", token.date)
                .addFormDataPart("key", ossKey)
                .addFormDataPart("x-oss-security-token", token.securityToken)
                .addFormDataPart("file", fileName, file.asRequestBody(
                    if (item.type == HomeFragment.MediaType.PDF) "application/pdf".toMediaTypeOrNull() else "image/jpeg".toMediaTypeOrNull()
                ))
                .build()

            val request = Request.Builder()
                .url(token.url)
                .post(requestBody)
                .build()

            // execute() blocks, so it runs on the IO dispatcher.
            val response = withContext(Dispatchers.IO) {
                viewModel.okHttpClient.newCall(request).execute()
            }
            if (response.isSuccessful) {
                // The public URL is built from the object key, not read from the response.
                val finalUrl = "https://files.uploads.example/$ossKey"
                item.updateStatus(UploadStatus.SUCCESS)
                item.url = finalUrl
                AppLogger.info(scope, "Upload success: $finalUrl")
            } else {
                item.updateStatus(UploadStatus.FAILED)
                AppLogger.error(scope, "Upload failed: ${response.code}")
            }
        } catch (e: Exception) {
            item.updateStatus(UploadStatus.FAILED)
            AppLogger.error(scope, "Upload exception: ${e.message}")
        } finally {
            // Runs on every path through the try, so the final status is always emitted.
            viewModel.updates.emit(Pair(position, item))
        }
    }
}
