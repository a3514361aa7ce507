/*
 * Fetches a share code for an answer, copies a share link containing it to the clipboard and shows
 * a toast.
 */
package ai.dorravex.app.ui.home

import android.content.Context
import ai.dorravex.app.R
import api.DataResponse
import app.helpers.UiHelpers
import app.ui.home.HomeViewModel
import kotlinx.serialization.builtins.serializer

suspend fun HomeViewModel.getShareCodeFlow(answerId: String, context: Context?) {
    val shareCodeUrl = "https://api.app.example/cn/chat/shareCode?chatId=$answerId"
    val result = apiClient.get(shareCodeUrl, DataResponse.serializer(String.serializer()))
    result.onSuccess { response ->
        context?.let { UiHelpers.copyToClipboard(it, "https://h5.app.example/#/shareAgent?code=${response.data}") }
        context?.let { UiHelpers.showToast(it, it.getString(R.string.ask_ai_answer_button_copyed)) }
    }
}
