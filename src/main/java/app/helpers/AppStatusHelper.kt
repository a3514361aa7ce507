package app.helpers

import android.app.Activity

object AppStatusHelper {
    
    fun notifyListeners(activity: Activity, isForeground: Boolean) {
        // Iterating a copy lets a listener register others during the callback without a
        // ConcurrentModificationException.
        ArrayList(listeners).forEach { listener ->
            if (isForeground) listener.onForeground(activity)
            else listener.onBackground(activity)
        }
    }
    private val listeners = mutableListOf<ActivityLifecycleListener>()
    fun addListener(listener: ActivityLifecycleListener) {
        // A listener already present is ignored, so each one is notified once per event.
        if (!listeners.contains(listener)) listeners.add(listener)
    }
    
    // Number of started activities
    var startedCount = 0
    // Activities stopped for a configuration change and not yet destroyed
    var changingConfigCount = 0
}
