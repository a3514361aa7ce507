package ai.dorravex.app.manager

/**
 * 轮询任务：拉取 notice
 */
internal suspend fun startPollingBlock() {
    // Each call fetches notices once and does not loop itself.
    AppNoticeManager.getAppNotice()
}
