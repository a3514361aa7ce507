package ai.dorravex.app.ui.home

import ai.dorravex.app.WebActivity
import ai.dorravex.app.utils.AppLogger
import ai.dorravex.app.utils.toast
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import app.ui.home.AttachmentType
import app.ui.home.FeedbackDialogFragment
import app.ui.home.Footer
import app.ui.home.ListItem
import app.ui.home.MediaItem
import app.ui.home.RefsItem
import app.ui.home.UploadState
import app.ui.home.likeChat
import kotlinx.coroutines.launch
import viewmodel.FeedbackViewModel

// The answer footer's actions as the home screen's adapter callbacks run them (the other version's HomeFragment
// callbacks 11, 13, 14 and 15, HomeFragmentCallback, which stays out of the build; its retry, 16, is HomeFragment's own
// onRetryClick, since it starts a chat).

/** Opens the feedback sheet for the footer's answer; a second tap while one is shown opens no other. */
internal fun HomeFragment.showFeedback(footer: Footer) {
    if (childFragmentManager.findFragmentByTag("FeedbackBottomSheetDialog") != null) return
    val dialog = FeedbackDialogFragment()
    dialog.arguments = Bundle().apply { putString("argument_key", footer.answerId.orEmpty()) }
    dialog.viewModel = FeedbackViewModel(1, dialog, this)
    dialog.showNow(childFragmentManager, "FeedbackBottomSheetDialog")
}

/** Sends the like of the footer's answer; an answer id that is not a number is only logged. */
internal fun HomeFragment.like(footer: Footer) {
    val id = footer.answerId?.toIntOrNull() ?: return AppLogger.log(viewModel, "submitLike failed: invalid chatId: ${footer.answerId}")
    viewModel.viewModelScope.launch { likeChat(this, viewModel, id) }
}

/** Shares the footer's chat: its share code fetched and the share link copied (getShareCodeFlow). */
internal fun HomeFragment.share(footer: Footer) {
    val context = context
    viewModel.viewModelScope.launch { viewModel.getShareCodeFlow(footer.answerId.orEmpty(), context) }
}

/** A reference row that opens on the web: its link in the app's page, or only its title when it has none. */
internal fun HomeFragment.openReference(item: ListItem) {
    if (item !is RefsItem) return
    val context = context ?: return
    if (!item.link.isNullOrEmpty()) WebActivity.launch(context, item.link, item.title) else context.toast(item.title)
}

/** The footer's attachments as the question sent them again (a retry): uploaded already, by their links. */
internal fun Footer.retryFiles() = files.map {
    MediaItem(Uri.parse(it.fileUrl), if (it.fileName.endsWith(".pdf", true)) AttachmentType.PDF else AttachmentType.IMAGE,
        it.fileName, UploadState.SUCCESS, it.fileUrl)
}
