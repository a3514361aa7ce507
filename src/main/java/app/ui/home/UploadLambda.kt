/*
 * Uploads one attachment to an object-storage host with a form POST and reports its progress on
 * repository.eventBus as (itemId, item) pairs. It marks the item UPLOADING, fetches an upload
 * token, copies the attachment to a temp file, and posts it with the token's policy and signature
 * fields. It then marks the item SUCCESS with a remote URL, or FAILED. The item's status is
 * changed in place before each emit, so subscribers read it from the item in the pair.
 */
package app.ui.home

import android.content.Context
import app.log.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

suspend fun CoroutineScope.UploadLambda(item: MediaItem, repository: ChatRepository, itemId: Int, context: Context) {
    item.status = LoadStatus.UPLOADING
    repository.eventBus.emit(Pair(itemId, item))
 
 
    val token = repository.fetchOssToken()
    // Without a token nothing is uploaded; this check sits before the try, so this FAILED emit is
    // the last one for the item.
    if (token == null) {
        item.status = LoadStatus.FAILED
     repository.eventBus.emit(Pair(itemId, item))
        return
    }
 
    // The final state is always published, whether the upload succeeds, fails or throws
    try {
        val file = repository.copyUriToTempFile(context, item.uri, item.type)
        if (file == null) {
            item.status = LoadStatus.FAILED
            repository.eventBus.emit(Pair(itemId, item))
            return
        }

               val timestamp = System.currentTimeMillis()
        val ext = file.extension
        // With itemId 3 and a jpg temp file, this is report_<millis>_3.jpg, stored under the
        // token's dir as <dir>/report_<millis>_3.jpg; the same key goes into the form and into
        // remoteUrl.
        val fileName = "report_${timestamp}_${itemId}.$ext"
        val objectKey = "${token.dir}/$fileName"
        
                // success_action_status 200 asks the host to answer 200 on success, which
                // isSuccessful accepts; the file part's content type is application/pdf for PDFs
                // and image/jpeg for everything else.
                val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("success_action_status", "200")
            .addFormDataPart("policy", token.policy)
            .addFormDataPart("x-oss-signature", token.signature)
            .addFormDataPart("x-oss-signature-version", "OSS4-HMAC-SHA256")
            .addFormDataPart("x-oss-credential", token.xOssCredential)
            .addFormDataPart("x-oss-date", token.xOssDate)
            .addFormDataPart("key", objectKey)
            .addFormDataPart("x-oss-security-token", token.securityToken)
            .addFormDataPart("file", fileName, file.asRequestBody((if (item.type == AttachmentType.PDF) "application/pdf" else "image/jpeg").toMediaTypeOrNull()))
 
 
      val request = Request.Builder().url(token.host).post(bodyBuilder.build()).build()
        // The network call runs on the IO dispatcher, not on the dispatcher of the caller's scope.
        val response = withContext(Dispatchers.IO) { repository.fetchChatRequestCoroutine(request) }

        if (response.isSuccessful) {
            val remoteUrl = "https://files.example/$objectKey"
            item.status = LoadStatus.SUCCESS
            item.remoteUrl = remoteUrl
         AppLog.info(this, "Upload success: $remoteUrl")
        } else {
            item.status = LoadStatus.FAILED
         AppLog.error(this, "Upload failed: ${response.code}")
        }
        response.close()
    } catch (e: Exception) {
        item.status = LoadStatus.FAILED
     AppLog.error(this, "Upload exception: ${e.message}")
    } finally {
        repository.eventBus.emit(Pair(itemId, item))
    }
}
