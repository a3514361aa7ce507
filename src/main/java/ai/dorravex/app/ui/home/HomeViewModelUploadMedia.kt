/*
 * Uploads one media item to object storage through a signed multipart POST and reports each status
 * change for its list position. The run method marks the item uploading, gets an upload token from
 * HomeViewModel, and copies the item's uri into a local file. It then posts the file as form data
 * on the IO dispatcher and records either success with a remote address or failure. The shared
 * MediaItem is changed in place and sent again on viewModel.eventBus as a position and item Pair
 * after each change.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.ui.home.HomeFragment.UploadStatus
import app.ui.home.AttachmentType
import app.ui.home.HomeViewModel
import app.ui.home.MediaItem
import app.ui.home.UploadState
import ai.dorravex.app.utils.AppLogger
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

internal class HomeViewModelUploadMedia(
    private val viewModel: HomeViewModel,
    private val position: Int,
    private val item: MediaItem,
    private val context: Context
) {
    /**
     * The scope argument is only handed to AppLogger; no work is launched on it.
     */
    suspend fun run(scope: CoroutineScope) {
        item.status = UploadState.UPLOADING
        viewModel.eventBus.emit(Pair(position, item))

        // 1. Get OSS credentials
        val token = HomeViewModel.fetchOssToken(viewModel)
        // Without a token no signed form can be built, so the item fails before any file is
        // copied.
        if (token == null) {
            item.status = UploadState.FAILED
            viewModel.eventBus.emit(Pair(position, item))
            return
        }

        try {
            // 2. Copy the item into a local file
            val file = HomeViewModel.copyUriToTempFile(viewModel, context, item.uri, item.type) ?: run {
                item.status = UploadState.FAILED
                viewModel.eventBus.emit(Pair(position, item))
                // This return passes through the finally block, so this path emits the failed item
                // twice.
                return
            }

            // 3. Upload to OSS
            val fileName = "report_${System.currentTimeMillis()}_$position.${file.extension}"
            val ossKey = "${token.dir}/$fileName"
            
            val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("policy", token.policy)
                .addFormDataPart("x-oss-signature", token.signature)
                .addFormDataPart("x-oss-signature-version", "OSS4-HMAC-SHA256")
                .addFormDataPart("x-oss-credential", token.xOssCredential)
                .addFormDataPart("x-oss-date", token.xOssDate)
                .addFormDataPart("key", ossKey)
                .addFormDataPart("x-oss-security-token", token.securityToken)
                .addFormDataPart("file", fileName, file.asRequestBody(
                    if (item.type == AttachmentType.PDF) "application/pdf".toMediaTypeOrNull() else "image/jpeg".toMediaTypeOrNull()
                ))
                .build()

            val request = Request.Builder()
                .url(token.host)
                .post(requestBody)
                .build()

            val response = withContext(Dispatchers.IO) {
                // The response is closed inside the block, and only its code and success flag are
                // read afterwards.
                viewModel.apiClient.getClient().newCall(request).execute().also { it.close() }
            }
            if (response.isSuccessful) {
                val finalUrl = "https://files.uploads.example/$ossKey"
                item.status = UploadState.SUCCESS
                item.remoteUrl = finalUrl
                AppLogger.info(scope, "Upload success: $finalUrl")
            } else {
                item.status = UploadState.FAILED
                AppLogger.error(scope, "Upload failed: ${response.code}")
            }
        } catch (e: Exception) {
            // Any exception from copying, building or the network call ends here, and the finally
            // block emits the final state.
            item.status = UploadState.FAILED
            AppLogger.error(scope, "Upload exception: ${e.message}")
        } finally {
            viewModel.eventBus.emit(Pair(position, item))
        }
    }
}
