/*
 * Forced-update step that first suspends until the view model's checkState LiveData emits a
 * result, then compares the fixed current version with the reported minimum. If an update is
 * required, it suspends again behind a non-cancelable dialog whose update button is wired to
 * DispatchClickListener. Each suspension registers a cancellation handler: DismissListener with
 * the observer and flag, and DialogDismisser with the dialog.
 */
package app.fenmenix

import ai.dorravex.app.R

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import api.AppUpdateInfo
import app.auth.ForceUpdateViewModel
import app.auth.updateCheckCoroutine
import app.ui2.DispatchClickListener
import app.ui2.HostActivity
import com.google.android.material.button.MaterialButton
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 强制更新检查：当前版本低于要求的最低版本时，显示不可取消的更新弹窗。
 */
class UpdateChecker(private val viewModelProvider: () -> ForceUpdateViewModel) : AdChecker {

    override val priority: Int = 900

    /**
     * Always true; the real decision happens inside show(), which returns Skipped when no update
     * is forced.
     */
    override suspend fun shouldShow(host: HostActivity): Boolean = true

    override suspend fun show(host: HostActivity): AdOutcome {
        val viewModel = viewModelProvider()

        val info = suspendCancellableCoroutine<AppUpdateInfo?> { cont ->
            val resumed = Ref.BooleanRef()
            val observer = LiveDataResumer(
                viewModel.checkState, resumed, cont
            )
            // The observer is registered before the check is launched, so the result the check
            // produces is observed; observeForever has no lifecycle owner, so removal is done by
            // the observer itself or by the cancellation handler.
            viewModel.checkState.observeForever(observer)
            cont.invokeOnCancellation(DismissListener(resumed, viewModel.checkState, observer))
            viewModel.viewModelScope.launch { updateCheckCoroutine(viewModel, this) }
        }

        // A failed check (null info), a missing minVersion, a non-forced update or an empty
        // download URL all end the step without a dialog.
        if (info?.minVersion == null || !info.forceUpdate || info.downloadUrl.isNullOrEmpty()) {
            return AdOutcome.Skipped
        }
        // Compare version components numerically; missing components count as 0
        val current = "2.3.1".split(".").map { it.toIntOrNull() ?: 0 }
        val min = info.minVersion!!.split(".").map { it.toIntOrNull() ?: 0 }
        val maxLen = maxOf(current.size, min.size)
        var needsUpdate = false
        // The first differing component decides: current 2.3.1 against minimum "2.4" stops at
        // index 1 with 3 < 4 and needs an update, while against "2.3" index 2 compares 1 > 0 and
        // stops without one.
        for (i in 0 until maxLen) {
            val c = current.getOrElse(i) { 0 }
            val m = min.getOrElse(i) { 0 }
            when {
                c < m -> { needsUpdate = true; break }
                c > m -> break
            }
        }
        if (!needsUpdate) return AdOutcome.Skipped

        return suspendCancellableCoroutine<AdOutcome> { cont ->
            val dialogView = LayoutInflater.from(host).inflate(R.layout.style_force_update, null)
            info.displayText?.let { display ->
                val lang = Locale.getDefault().language
                // Any language starting with "zh" picks the zh_CN text; when neither that key nor
                // en_US exists, the layout's own title and content stay in place.
                val key = when {
                    lang.startsWith("zh") -> "zh_CN"
                    else -> "en_US"
                }
                val content = display[key] ?: display["en_US"] ?: return@let
                dialogView.findViewById<TextView>(R.id.title_text).setText(content.title)
                dialogView.findViewById<TextView>(R.id.content_text).setText(content.content)
            }
            val dialog = AlertDialog.Builder(host)
                .setView(dialogView)
                .setCancelable(false)
                .create()
            dialog.getWindow()?.setBackgroundDrawableResource(android.R.color.transparent)
            dialogView.findViewById<MaterialButton>(R.id.update_button).setOnClickListener(
                DispatchClickListener(2, info, host, viewModel, this)
            )
            dialog.getWindow()?.getAttributes()?.windowAnimations = R.style.DialogAnimation
            dialog.show()
            dialog.getWindow()?.setLayout(-1, -2)
            // If this coroutine is cancelled while the dialog is open, DialogDismisser is invoked
            // with the shown dialog.
            cont.invokeOnCancellation(DialogDismisser(dialog))
        }
    }
}
