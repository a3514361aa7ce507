/*
 * Tracks how long registered views stay on screen and sends analytics events as GET requests.
 * trackView stores per-view ExposureData in a weak map and hooks shared scroll, layout and detach
 * listeners. Those listeners, the throttle and the activity callbacks all lead to checkView, which
 * posts a timed ExposureCheckRunnable on the main handler once a view is visible enough and
 * cancels it when the view is hidden. Pause and stop force every tracked view to count as hidden.
 * trackEvent adds the event name, and sendReport appends common fields and enqueues the request.
 */
package analytics

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import app.auth.LocaleUtils
import app.auth2.TokenManager
import app.exposure.ExposureCheckRunnable
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import okhttp3.Request
import java.net.URLEncoder
import java.util.UUID
import java.util.WeakHashMap

object AnalyticsManager : Application.ActivityLifecycleCallbacks {

    private var config = ExposureConfig()

    /**
     * Weak keys keep tracking from holding views alive; entries for detached views are pruned in
     * checkVisibilityInternal.
     */
    private val trackedViews = WeakHashMap<View, ExposureData>()
    
    // Throttling
    private var lastCheckTime = 0L

    private val mainHandler = Handler(Looper.getMainLooper())

    // Helper: Compute whether a view is "visible enough" given current config.
    // Uses global visible rect to compute visible area ratio.
    private fun isViewVisible(view: View): Boolean {
        if (!view.isShown) return false
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return false
        // A view that has not been laid out has zero area and counts as hidden, which also avoids
        // dividing by zero.
        val totalArea = view.width * view.height
        if (totalArea <= 0) return false
        val visibleArea = rect.width() * rect.height()
        // Example: a 200×100 view with a 200×50 visible rect gives 10000/20000 = 0.5, which fails
        // the default areaRate of 1.0.
        val ratio = visibleArea.toFloat() / totalArea.toFloat()
        return ratio >= config.areaRate
    }
    
    // Auto check runnable
    private val checkRunnable = Runnable { checkVisibilityInternal(false) }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    /**
     * The delayed re-check is a fresh anonymous Runnable, so removeCallbacks(checkRunnable) never
     * cancels it.
     */
    override fun onActivityResumed(activity: Activity) {
        log("onActivityResumed: ${activity.javaClass.simpleName}")
        // Page returned to foreground; re-check visibility after layouts settle, to re-arm exposure for tracked views.
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                checkVisibilityInternal(false)
            }
        }, 300)
    }
    override fun onActivityPaused(activity: Activity) {
        log("onActivityPaused: ${activity.javaClass.simpleName}, force check visibility.")
        // Page moving to background; proactively drop exposure for tracked views without requiring detach.
        // hide => mark unexposed; when returning, re-entering visible area will re-trigger.
        checkVisibilityInternal(true)
    }
    override fun onActivityStopped(activity: Activity) {
        // Also perform a forced check on stopped
        log("onActivityStopped: ${activity.javaClass.simpleName}")
        checkVisibilityInternal(true)
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Both tree listeners are single shared instances, which lets attachListeners remove them
     * before re-adding without creating duplicates.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        checkVisibilityThrottled()
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkVisibilityThrottled()
    }

    /**
     * Does what checkView's hidden branch does but keeps the map entry; the next
     * checkVisibilityInternal pass removes it.
     */
    private val detachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            // Hide => mark unexposed and cancel any pending timing
            trackedViews[v]?.let { data ->
                data.runnable?.let { mainHandler.removeCallbacks(it) }
                data.startTime = 0L
                data.runnable = null
                // Decide whether to reset exposed state based on repeated flag
                val repeated = data.customRepeated ?: config.repeated
                if (data.isExposed && repeated) {
                    data.isExposed = false
                    log("View detached and repeated=true, reset exposed state for view: $v")
                }
            }
        }
    }

    /**
     * Cancels the previous entry's pending timer before replacing the entry, since the old
     * runnable would otherwise still fire. customRepeated is set to true, so this view resets its
     * exposure whenever it is hidden, regardless of config.repeated. The closing checkView lets a
     * view that is already visible start timing without waiting for a scroll or layout.
     */
    fun trackView(view: View, stayDuration: Long? = null, callback: () -> Unit) {
        // Cancel existing runnable if any
        trackedViews[view]?.runnable?.let {
            mainHandler.removeCallbacks(it)
        }
        
        trackedViews[view] = ExposureData(
            properties = null,
            action = callback,
            customDuration = stayDuration,
            customRepeated = true
        )
        
        // Ensure listeners are attached
        attachListeners(view)
        
        // Initial check
        checkView(view, forceInvisible = false)
    }

    /**
     * Removing before adding keeps repeated trackView calls on the same tree from registering a
     * listener twice. Exceptions are logged and swallowed, which leaves the entry tracked but
     * possibly without listeners.
     */
    private fun attachListeners(view: View) {
        try {
            val viewTreeObserver = view.viewTreeObserver
            
            // Remove existing to avoid duplicates
            viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            
            // Add listeners
            view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            
            // Detach listener
            view.removeOnAttachStateChangeListener(detachListener)
            view.addOnAttachStateChangeListener(detachListener)

        } catch (e: Exception) {
            AppLogger.v(this, "AnalyticsManager", "Failed to attach listeners: ${e.message}")
        }
    }

    // Internal check function
    // forceInvisible: if true, we treat view as invisible regardless of actual visibility (used for lifecycle pause/stop)
    private fun checkVisibilityInternal(forceInvisible: Boolean) {
        // Cancelling the trailing check and stamping lastCheckTime make any scroll within the next
        // 200 ms defer rather than run another full pass.
        mainHandler.removeCallbacks(checkRunnable)
        lastCheckTime = System.currentTimeMillis()
        
        // Iterate to find tracked views
        log("checkVisibilityInternal: checking ${trackedViews.size} views, forceInvisible: $forceInvisible")
        // Entries are removed through the iterator to avoid ConcurrentModificationException, and
        // each timer is cancelled first so it cannot fire for an untracked view.
        val iterator = trackedViews.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val view = entry.key
            if (view == null || !view.isAttachedToWindow) {
                log("View detached or null, removing: $view")
                entry.value.runnable?.let { mainHandler.removeCallbacks(it) }
                iterator.remove()
                continue
            }
            checkView(view, forceInvisible)
        }
    }

    // Throttled check using explicit throttle
    private fun checkVisibilityThrottled() {
        val now = System.currentTimeMillis()
        // Example: after a check at t=1000, a scroll at t=1150 is within 200 ms, so a trailing
        // check is posted for t=1350. A second scroll at t=1180 reposts it for t=1380, and a
        // scroll at t=1210 runs at once.
        if (now - lastCheckTime >= 200) {
            lastCheckTime = now
            checkVisibilityInternal(false)
        } else {
            // Schedule a trailing check so visibility updates eventually after scrolling stops
            mainHandler.removeCallbacks(checkRunnable)
            mainHandler.postDelayed(checkRunnable, 200)
        }
    }

    /**
     * A visible, unexposed view with no timer starts one. A hidden view loses its timer and, when
     * repeated is true, its exposed flag. The startTime == 0 guard stops repeated scroll checks
     * from posting a second timer.
     */
    private fun checkView(view: View, forceInvisible: Boolean) {
        val data = trackedViews[view] ?: return
        val visible = if (forceInvisible) false else isViewVisible(view)
        val repeated = data.customRepeated ?: config.repeated
        
        log("Check view: ${view.javaClass.simpleName}, visible: $visible (force: $forceInvisible), exposed: ${data.isExposed}, repeated: $repeated")

        if (visible) {
            // Visible Logic
            if (!data.isExposed && data.startTime == 0L) {
                // Start timing
                data.startTime = System.currentTimeMillis()
                val duration = data.customDuration ?: config.stayDuration
                
                // Snapshot of the current traceId
                val currentTraceId = data.traceId
                
                log("View visible, start timing: ${duration}ms for $view")
                
                // The runnable is stored on the entry so that hiding, detach, pruning and
                // re-tracking can cancel it.
                val runnable = ExposureCheckRunnable(view, currentTraceId, data).also { data.runnable = it }
                mainHandler.postDelayed(runnable, duration)
            }
        } else {
            // Invisible Logic
            // If we were timing, cancel it
            if (data.startTime > 0L) {
                log("View became invisible, cancel timing.")
                data.runnable?.let { mainHandler.removeCallbacks(it) }
                // Resetting startTime to 0 lets the visible branch start a new timer later.
                data.startTime = 0L
                data.runnable = null
            }
            
            // Reset logic: if repeated is true AND we were exposed, allow re-exposure
            if (data.isExposed && repeated) {
                log("View invisible and repeated=true, reset exposed state for view: $view")
                data.isExposed = false
            } else if (data.isExposed) {
                // repeated == false keeps exposed state
                log("View invisible but repeated=false, keep exposed state.")
            }
        }
    }
    
    private fun log(msg: String) {
        if (config.debugMode) {
            Log.d("Analytics", msg)
        }
    }

    /**
     * The caller's map is copied, and an existing funname entry is replaced.
     */
    fun trackEvent(eventName: String, properties: Map<String, String>) {
        val mutableProperties = properties.toMutableMap()
        mutableProperties["funname"] = eventName
        sendReport(mutableProperties)
    }

    /**
     * The URL is serverUrl, then ? or & depending on whether it already has a query, then each
     * property URL-encoded as key=value. Insertion order is kept, so caller fields come first, and
     * the common keys set below overwrite any caller values with the same name.
     */
    private fun sendReport(properties: Map<String, String>) {
        try {
            val urlBuilder = StringBuilder(config.serverUrl)
            if (!config.serverUrl.contains("?")) {
                urlBuilder.append("?")
            } else {
                urlBuilder.append("&")
            }

            val finalProperties = properties.toMutableMap()
            finalProperties["env"] = "production"
            finalProperties["platform_type"] = "AndroidAPP"
            
            // UUID handling
            val mmkv = MMKV.mmkvWithID("uuid")
            // A random UUID is created once and stored in the MMKV store uuid, so later reports
            // reuse the same app_id; an empty stored value counts as missing.
            var uuid = mmkv.decodeString("uuid", null)
            if (uuid == null || uuid.isEmpty()) {
                uuid = UUID.randomUUID().toString()
                MMKV.mmkvWithID("uuid").encode("uuid", uuid)
            }
            finalProperties["app_id"] = uuid
            
            finalProperties["app_version"] = "2.3.1"
            
            val userId = TokenManager.getTokenStore().decodeString("user_id", null)
            if (userId != null) {
                finalProperties["user_id"] = userId
            }

            // first skips the & before the first pair because the separator after serverUrl is
            // already in place. Example: funname=app_start then env=production gives
            // ?funname=app_start&env=production.
            var first = true
            for ((k, v) in finalProperties) {
                if (!first) urlBuilder.append("&")
                urlBuilder.append(URLEncoder.encode(k, "UTF-8"))
                urlBuilder.append("=")
                urlBuilder.append(URLEncoder.encode(v, "UTF-8"))
                first = false
            }
            
            val finalUrl = urlBuilder.toString()
            log("Reporting exposure: $finalUrl")

            val request = Request.Builder()
                .url(finalUrl)
                .get() // Send as GET request
                .build()
                
            try {
                // The request is enqueued asynchronously; a new AppStartTracker serves only as the
                // OkHttp callback, logging failures and non-success codes.
                LocaleUtils.getInstance().networkClient.getClient().newCall(request).enqueue(AppStartTracker())
            } catch (e: Exception) {
                 AppLogger.v(this, "AnalyticsManager", "Failed to enqueue request: ${e.message}")
            }
        } catch (t: Throwable) {
             // Catching Throwable means any failure in MMKV, the token store or encoding drops
             // this report without reaching the caller.
             AppLogger.v(this, "AnalyticsManager", "Critical error in report: ${t.message}")
             t.printStackTrace()
        }
    }
}
