/*
 * Polls the notice endpoint once a minute while a user is logged in and the app is in the
 * foreground, and turns each result into a top banner, a popup on MainActivity, and timed dialog
 * and snackbar messages. Login events start polling, while logout and AppEvent clear all state.
 * Activity callbacks keep a weak reference to the resumed activity, so views are added to its
 * decor view and removed when it pauses. fetchNotices replaces the notice list and calls
 * dispatchNotices; showPopup and showNoticePopup recheck their conditions on every call, and
 * refreshPopups reruns both.
 */
package app.dialog

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import api.DataResponse
import ai.dorravex.app.net.NetworkClient
import app.auth.LocaleUtils
import app.data.model.AppNoticeData
import app.data.model.AppNoticeResponse
import app.helpers.ActivityLifecycleListener
import app.helpers.AppUtils
import ai.dorravex.app.utils.AppLogger
import app.login.AppEvent
import app.login.LoginEvent
import app.login.LogoutEvent
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 全局通知管理器，负责应用通知的轮询获取，并在当前 Activity 上显示通知视图与弹窗。
 */
object AppNoticeManager : ActivityLifecycleListener, Application.ActivityLifecycleCallbacks {

	/**
	 * Resolved on first use, so MyApplication.instance must already exist when the first fetch
	 * runs.
	 */
	private val networkClient: NetworkClient by lazy {
		MyApplication.instance.networkClient
	}


	/**
	 * With SupervisorJob, one failing child does not cancel the others, so a failed message job
	 * leaves the polling loop running; Main keeps view work on the UI thread.
	 */
	val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
	private var pollingJob: Job? = null
	private var noticeJob: Job? = null
	/**
	 * Replaced as a whole on each successful fetch and read only by dispatchNotices.
	 */
	val notices = mutableListOf<AppNoticeData>()
	/**
	 * The banner shows only if every predicate returns true, so an empty list allows it; the
	 * copy-on-write list lets showPopup iterate while callers add or remove entries.
	 */
	val blockers = CopyOnWriteArrayList<() -> Boolean>()

	var pendingItem: AppNoticeData? = null
	private var pendingPopupCount = 0
	/**
	 * A chat notice is picked only when its timeWindow equals this value, and showNoticePopup does
	 * nothing while it is 0.
	 */
	var activeItemId: Long = 0
	private var currentActivityRef: WeakReference<Activity>? = null
	/**
	 * On any activity's destruction, onActivityDestroyed dismisses this dialog if it is showing.
	 */
	var dialogRef: WeakReference<Dialog>? = null

	/**
	 * Null counts as false, so the popup stays hidden until a caller sets this.
	 */
	var showCondition: (() -> Boolean)? = null
	/** Set by the home screen while its view exists (its scroll-to-bottom). */
	var current: (() -> Unit)? = null

	// 记录是否显示 "报告已完成" 白条
	var noticeVisible = 0
	/**
	 * Banner text; dispatchNotices overwrites it and clearAll restores the default.
	 */
	var reportDoneText = "报告已完成"

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: LoginEvent) {
		// Called on the main thread; startPolling restarts the loop, so it does not matter that
		// onForeground may start it as well.
		startPolling()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: LogoutEvent) {
		clearAll()
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: AppEvent) {
		clearAll()
	}

	suspend fun fetchNotices() {
		// Does nothing when logged out. A failed Result and a thrown exception are both only
		// logged, so the polling loop keeps going.
		if (!AppUtils.isLoggedIn()) {
			return
		}

		try {
			networkClient.get(
				"https://api.example/medseekcn/app/notice",
				AppNoticeResponse.serializer()
			).onSuccess { response ->
				notices.clear()
				// Null data empties the list. dispatchNotices then finds nothing, but a banner
				// already on screen stays there.
				notices.addAll(response.data ?: emptyList())
				dispatchNotices()
			}.onFailure { e ->
				AppLogger.error(this, "AppNoticeManager", "Error fetching app notice: ${e.message}")
			}
		} catch (e: Exception) {
			AppLogger.error(this, "AppNoticeManager", "Error fetching app notice: ${e.message}")
		}
	}

	/**
	 * 从后台获取 DeepResearch 的未读数量
	 */
	suspend fun unreadCount(): Int {
		// Returns 0 when logged out, when the request fails or throws, or when no response is
		// returned.
		if (!AppUtils.isLoggedIn()) {
			return 0
		}
		var count = 0
		try {
			val result = networkClient.get(
				"https://api.example/medseekcn/chat/deepDocs/redDot",
				DataResponse.serializer(Int.serializer())
			)
			val response = result.getOrNull()
			if (response != null) {
				count = response.data
			}
		} catch (e: Exception) {
			AppLogger.error(this, "AppNoticeManager", "Error fetching deep research unread count: ${e.message}")
		}
		return count
	}

	private fun dispatchNotices() {
		// 处理报告完成状态通知
		val reportNoticeItem = notices.find { it.messageType == 4 }
		if (reportNoticeItem != null) {
			// A blank title such as "  " falls back to the default text.
			reportDoneText = reportNoticeItem.title?.takeIf { it.isNotBlank() } ?: "报告已完成"
			noticeVisible = 1
			showPopup()
		}

		// 处理 messageType = 3 的聊天消息 popup
		val chatMessageItem = notices.find {
			// Requires a non-null, non-zero chatId; any popup already on screen is not replaced,
			// because showNoticePopup returns when one exists.
			it.messageType == 3 && it.chatId != null && it.chatId != 0L && it.timeWindow == activeItemId
		}
		if (chatMessageItem != null) {
			pendingItem = chatMessageItem
			pendingPopupCount = 1
			showNoticePopup()
		}

		// 处理 Snackbar 通知
		val unreadItem = notices.find { it.messageType == 1 }
		val patientItem = notices.find { it.messageType == 2 }
		if (unreadItem == null && patientItem == null) {
			// Returning here leaves any running message job untouched when there is nothing new to
			// show.
			return
		}
		val context: MyApplication = LocaleUtils.getInstance()
		// Cancels the previous poll's sequence so that its delayed snackbar cannot overlap the new
		// messages.
		noticeJob?.cancel()
		noticeJob = scope.launch {
			unreadItem?.let { item ->
				if (item.messageId != null) {
					// The duration is 10000 when the title is non-null and -1 otherwise.
					AppLogger.dialog(context, item.title.orEmpty(), item.title?.let { 10000 } ?: -1)
				} else {
					AppUtils.raiseInfo(item.title.orEmpty(), 10000)
					AppLogger.error(this, "AppNoticeManager", "Error fetching app notice: title is null")
				}
				// Waits 10 s when there is a title, so the patient snackbar follows the first
				// message instead of covering it.
				delay(item.title?.let { 10000L } ?: 0L)
			}

			patientItem?.let { item ->
				val remark = item.remark ?: return@launch
				// For a remark like "A(12345678901)", group 1 is "A" and group 2 is the 11 digits;
				// other digit counts do not match, and nothing is shown.
				val regex = """(.+?)\(((\d{11}))\)""".toRegex()
				val matchResult = regex.find(remark)
				if (matchResult != null) {
					val namePart = matchResult.groupValues[1]
					val phonePart = matchResult.groupValues[2]
					// The body is used as a format string with the name and phone; an empty result
					// is skipped.
					val message = item.body?.format(namePart, phonePart)?.takeIf(String::isNotEmpty)
					if (message != null) {
						AppLogger.snackbar(message, 10000)
					}
				}
			}
		}
	}

	private fun showPopup() {
		// Every blocker is invoked before the login check, on each call.
		val businessAllowed = blockers.all { it() }

		// 判断是否需要显示或更新通知
		if (!AppUtils.isLoggedIn() || noticeVisible != 1 || !businessAllowed) {
			// If any condition fails, an existing banner is removed rather than left stale.
			removeNoticeViewFromCurrent()
			return
		}

		// 在当前 Activity 上显示通知视图
		val activity = getCurrentActivity() ?: return
		val decorView = activity.window.decorView as? ViewGroup ?: return

		var contentView = decorView.findViewById<View>(R.id.app_notice_layout_wrapper)

		// Reusing the view by id means repeated polls update the text instead of stacking banners.
		if (contentView != null) {
			// 更新现有的通知视图
			val textView = contentView.findViewById<TextView>(R.id.tv_report_done)
			textView?.text = reportDoneText
			// 确保通知视图在最顶层
			contentView.bringToFront()
			// 更新 z 高度
			contentView.translationZ = 9999f
		} else {
			// 创建新的通知视图
			contentView = activity.layoutInflater
				.inflate(R.layout.layout_app_notice, decorView, false)
			contentView.id = R.id.app_notice_layout_wrapper

			// 确保通知视图在最顶层
			contentView.translationZ = 9999f
			// A large translationZ together with bringToFront keeps the banner above the
			// activity's own views.
			contentView.bringToFront()

			val textView = contentView.findViewById<TextView>(R.id.tv_report_done)
			textView?.text = reportDoneText

			val layoutParams = FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
			)
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
			layoutParams.topMargin = activity.resources.getDimensionPixelSize(R.dimen.NOTICE_MARGIN_TOP)
			layoutParams.leftMargin = activity.resources.getDimensionPixelSize(R.dimen.NOTICE_MARGIN_HORIZONTAL)
			layoutParams.rightMargin = activity.resources.getDimensionPixelSize(R.dimen.NOTICE_MARGIN_HORIZONTAL)

			// 处理窗口插图（状态栏）
			ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, insets ->
				val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
				// Replaces the static margin with the inset plus NOTICE_MARGIN_TOP; for example, a
				// 24 px status bar inset plus an 8 px margin gives 32 px.
				val lp = view.layoutParams as? FrameLayout.LayoutParams ?: return@setOnApplyWindowInsetsListener insets
				lp.topMargin = systemInsets.top + view.resources.getDimensionPixelSize(R.dimen.NOTICE_MARGIN_TOP)
				view.layoutParams = lp
				insets
			}

			// 关闭按钮点击事件
			contentView.findViewById<View>(R.id.iv_notice_close)?.setDebouncedClickListener(500L) {
				// Only the view is removed; noticeVisible stays 1, so the next resume or refresh
				// draws the banner again.
				removeNoticeViewFromCurrent()
			}

			// 添加到 DecorView
			decorView.addView(contentView, layoutParams)
			// Requested after the view is attached, so the inset listener runs with the window's
			// current insets.
			contentView.requestApplyInsets()
		}
	}

	/**
	 * Removes only the chat popup, not the banner.
	 */
	private fun removePopup(activity: Activity) {
		val decorView = activity.window.decorView as? ViewGroup ?: return
		val existingView = decorView.findViewById<View>(R.id.layout_popup)
		if (existingView != null) {
			AppLogger.info(this, "AppNoticeManager", "Removing popup from ${activity.javaClass.simpleName}")
			decorView.removeView(existingView)
		}
	}

	private fun clearAll() {
		// Polling stops first, so the loop cannot start a new fetch that refills the state cleared
		// below.
		stopPolling()
		notices.clear()
		clearPendingPopup()
		noticeVisible = 0
		reportDoneText = "报告已完成"
		removeNoticeViewFromCurrent()
		noticeJob?.cancel()
		noticeJob = null
	}

	fun clearPendingPopup() {
		pendingItem = null
		pendingPopupCount = 0

		// 移除当前 Activity 的 popup
		currentActivityRef?.get()?.let {
			// Only the tracked activity is cleaned up; a popup in another activity's view tree is
			// left alone.
			removePopup(it)
		}
	}

	/**
	 * 移除当前 Activity 中的 app_notice_layout_wrapper 视图
	 */
	private fun removeNoticeViewFromCurrent() {
		val activity = getCurrentActivity() ?: return
		val decorView = activity.window.decorView as? ViewGroup ?: return
		val noticeView = decorView.findViewById<View>(R.id.app_notice_layout_wrapper)
		if (noticeView != null) {
			decorView.removeView(noticeView)
		}
	}

	fun startPolling() {
		if (!AppUtils.isLoggedIn()) {
			return
		}

		// Cancelling first keeps at most one loop. The first fetch runs immediately, then one runs
		// every 60 s.
		stopPolling()
		AppLogger.info(this, "AppNoticeManager", "Starting app notice polling")
		pollingJob = scope.launch {
			// isActive and the cancellable delay both end the loop once stopPolling cancels the
			// job.
			while (isActive) {
				fetchNotices()
				delay(60 * 1000L)
			}
		}
	}

	fun stopPolling() {
		AppLogger.info(this, "AppNoticeManager", "Stopping app notice polling")
		pollingJob?.cancel()
		pollingJob = null
	}

	/**
	 * 重新检查并显示/隐藏弹窗（当业务谓词状态改变时调用）
	 */
	fun refreshPopups() {
		// Rechecks the popup first and then the banner, for callers whose predicates have just
		// changed.
		showNoticePopup()
		showPopup()
	}

	// 应用回到前台时启动轮询
	override fun onForeground(activity: Activity) {
		AppLogger.info(this, "AppNoticeManager", "App foreground")
		if (AppUtils.isLoggedIn()) {
			startPolling()
		}
	}

	// 应用进入后台时停止轮询
	override fun onBackground(activity: Activity) {
		AppLogger.info(this, "AppNoticeManager", "App background")
		stopPolling()
	}

	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
	}

	override fun onActivityStarted(activity: Activity) {
	}

	override fun onActivityResumed(activity: Activity) {
		// Each resume retargets the manager to the new activity and redraws its views there.
		currentActivityRef = WeakReference(activity)

		refreshPopups()
	}

	override fun onActivityPaused(activity: Activity) {
		// A pause of some other activity is ignored; clearing the reference makes later show calls
		// do nothing until the next resume.
		if (currentActivityRef?.get() == activity) {
			removePopup(activity)
			removeNoticeViewFromCurrent()
			currentActivityRef = null
		}
	}

	override fun onActivityStopped(activity: Activity) {
	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}

	override fun onActivityDestroyed(activity: Activity) {
		val dialog = dialogRef?.get()
		if (dialog != null && dialog.isShowing) {
			dialog.dismiss()
		}
	}

	private fun getCurrentActivity(): Activity? {
		val activity = currentActivityRef?.get() ?: return null
		// A finishing or destroyed activity yields null, so no views are added to it.
		return if (activity.isFinishing || activity.isDestroyed) null else activity
	}

	/**
	 * 显示通知弹窗，只在 MainActivity 上显示
	 */
	fun showNoticePopup() {
		val activity = getCurrentActivity() ?: return

		// 只在 MainActivity 显示弹窗
		if (activity !is MainActivity) {
			return
		}

		// 1. 检查显示条件
		val isPredicateSatisfied = showCondition?.invoke() ?: false
		// With no showCondition set, this branch always removes the popup.
		if (!isPredicateSatisfied) {
			removePopup(activity)
			return
		}

		// 2. 检查是否有待显示的 popup
		if (pendingPopupCount <= 0) {
			removePopup(activity)
			return
		}

		// Unlike the checks above, this one returns without removing an existing popup.
		if (activeItemId == 0L) {
			return
		}

		// 3. 已存在 popup 时不重复添加
		val decorView = activity.window.decorView as? ViewGroup ?: return
		val existingPopup = decorView.findViewById<View>(R.id.layout_popup)
		// An existing popup is kept as is, even if pendingItem has changed.
		if (existingPopup != null) {
			return
		}

		// 4. 创建新的 popup
		AppLogger.info(this, "AppNoticeManager", "Showing popup on ${activity.javaClass.simpleName}")

		// Inflated without attaching, so the layout params passed to addView apply.
		val root = activity.layoutInflater.inflate(R.layout.layout_announcement_popup, decorView, false)
		root.id = R.id.layout_popup

		val layoutParams = FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT,
		)
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
		layoutParams.topMargin = activity.resources.getDimensionPixelSize(R.dimen.NOTICE_MARGIN_TOP)
		layoutParams.leftMargin = activity.resources.getDimensionPixelSize(R.dimen.SP_PAD_1)
		layoutParams.rightMargin = activity.resources.getDimensionPixelSize(R.dimen.SP_PAD_1)

		// 处理窗口插图
		ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
			val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			val lp = view.layoutParams as? FrameLayout.LayoutParams ?: return@setOnApplyWindowInsetsListener insets
			// After insets arrive, the top margin uses SP_PAD_1 instead of NOTICE_MARGIN_TOP.
			lp.topMargin = systemInsets.top + view.resources.getDimensionPixelSize(R.dimen.SP_PAD_1)
			view.layoutParams = lp
			insets
		}
		root.requestApplyInsets()

		// 按钮点击事件
		root.findViewById<View>(R.id.btn_go_to_consultation)?.setOnClickListener {
			AppLogger.info(this, "AppNoticeManager", "Read report button clicked")
			removePopup(activity)
			// Sets the pending count to 0, so resuming does not show the popup again until a later
			// dispatch finds a matching chat notice.
			clearPendingPopup()

			// 跳转到 MainActivity
			activity.startActivity(Intent(activity, MainActivity::class.java))
		}

		// 关闭按钮点击事件
		root.findViewById<View>(R.id.iv_close)?.setOnClickListener {
			// Closing clears the pending item and removes the popup from the tracked activity.
			AppNoticeManager.clearPendingPopup()
		}

		decorView.addView(root, layoutParams)
	}

} // end of AppNoticeManager object
