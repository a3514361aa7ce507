package analytics

import android.view.View

class ExposureDetachListener() : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // Ничего не делаем при присоединении.
    }

    /**
     * The pending runnable is cancelled before the entry holding it is removed.
     */
    override fun onViewDetachedFromWindow(v: View) {
        // 1. Удаляем отложенный Runnable и запись об этом View
        trackedViews[v]?.runnable?.let { mainHandler.removeCallbacks(it) }
        trackedViews.remove(v)
        // 2. Очищаем ViewTreeObserver
        try {
            // A dead observer throws on removal, so it is checked first.
            if (v.viewTreeObserver.isAlive) {
                v.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
                v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            }
        } catch (e: Exception) {
            // Ошибки при снятии слушателей игнорируются
        }
        // 3. Снимаем этот же слушатель (detach), он отработал свое
        v.removeOnAttachStateChangeListener(this)
    }
}
