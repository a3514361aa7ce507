/*
 * Decides whether to show an image ad and shows it as a dialog. shouldShow fetches the
 * configuration through the app's network client, stores it in currentData, and checks the success
 * flag, the enable and android flags, the time window and a per-day display count kept in MMKV.
 * show reads currentData, so it must run after shouldShow. show suspends until the image is
 * clicked, the close button is pressed or the dialog is cancelled.
 */
package app.fenmenix

import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui2.HostActivity
import app.ui2.dispatchClick
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class FenmeNixManager : AdChecker {
    private val store: MMKV = MMKV.mmkvWithID("float_ad")
    var currentData: app.fenmenix.FenmeNixData? = null
    override val priority: Int = 800

    override suspend fun shouldShow(host: HostActivity): Boolean {
        val client = (host.applicationContext as MyApplication).networkClient
        val resp = client.get("https://json.example/prd/splash-ad", FenmeNixResponse.Companion.serializer()).getOrNull() as FenmeNixResponse?
        val data = resp?.data
        // Assigned before any check, so a rejected or null configuration still replaces the
        // previous currentData.
        currentData = data
        if (resp == null || data == null) return false
        if (!resp.isSuccess() || !data.enable || !data.android) return false

        // times below 1e12 are taken as seconds and converted to milliseconds
        val now = System.currentTimeMillis()
        // Example: a startTime of 1500 becomes 1500000 ms; values at or above 1e12 are used
        // unchanged.
        val start = if (data.startTime < 1_000_000_000_000L) data.startTime * 1000 else data.startTime
        val end = if (data.endTime < 1_000_000_000_000L) data.endTime * 1000 else data.endTime
        if (now < start || now > end) return false

        val key = "count_" + SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
        // The day key follows the default locale's calendar, and a times of 0 makes every day
        // count as full, so nothing is shown.
        if (store.decodeInt(key) >= data.times) return false
        return true
    }

    override suspend fun show(host: HostActivity): Any {
        val data = currentData ?: return AdOutcome.Skipped
        return suspendCancellableCoroutine<Any> { cont ->
            val dialog = AlertDialog.Builder(host).create()
            val v = LayoutInflater.from(host).inflate(R.layout.dialog_float_ad, null)
            dialog.setView(v)

            val img = v.findViewById<ImageView>(R.id.float_ad_image)
            com.bumptech.glide.Glide.with(host).load(data.imageUrl).into(img)

            // per-day display counter
            val key = "count_" + SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())
            // The count rises as soon as the dialog is built, before the user sees or touches it.
            store.encode(key, store.decodeInt(key) + 1)

            // dispatchClick receives the link, the dialog and the continuation, so how a click
            // ends the suspension depends on it.
            img.setOnClickListener { host.dispatchClick(data.linkUrl, dialog, cont) }
            v.findViewById<View>(R.id.float_ad_close)?.setOnClickListener {
                dialog.dismiss()
                // isActive prevents resuming a continuation that another path already resumed or
                // that was cancelled.
                if (cont.isActive) cont.resume(AdOutcome.Skipped)
            }
            dialog.setCancelable(true)
            dialog.setOnCancelListener {
                if (cont.isActive) cont.resume(AdOutcome.Skipped)
            }

            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.attributes?.windowAnimations = R.style.FenmeNixAnim
            dialog.show()

            val widthRatio = 0.85
            val w = (host.resources.displayMetrics.widthPixels * widthRatio).toInt()
            // Sized after show so the layout applies to the created window; the width is 85% of
            // the screen, e.g. 1080 px gives 918.
            dialog.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
