package app.dialog

import android.os.SystemClock
import android.view.View

/** Runs [action] on a click unless the previous accepted click on this view was less than [intervalMs] ago. */
fun View.setDebouncedClickListener(intervalMs: Long, action: (View) -> Unit) {
    var last = 0L
    setOnClickListener { v -> SystemClock.elapsedRealtime().let { if (last == 0L || it - last >= intervalMs) { last = it; action(v) } } }
}
