/*
 * Runs one polling step, which fetches notices once through AppNoticeManager.
 */
package ai.dorravex.app.manager

import app.dialog.AppNoticeManager

/**
 * 轮询任务：拉取 notice
 */
internal suspend fun startPollingBlock() {
    AppNoticeManager.fetchNotices()
}
