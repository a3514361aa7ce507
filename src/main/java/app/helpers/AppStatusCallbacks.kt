package app.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ai.dorravex.app.utils.AppLogger

class AppStatusCallbacks : Application.ActivityLifecycleCallbacks {
    
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        // Balances the increment in onActivityStopped for the same recreating activity.
        if (activity.isChangingConfigurations) AppStatusHelper.changingConfigCount--
    }
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {
        AppStatusHelper.startedCount++
        if (AppStatusHelper.startedCount == 1 && AppStatusHelper.changingConfigCount == 0) {
            AppLogger.log(
                this, "AppStatusHelper",
                "App entering foreground. Activity: ${activity.javaClass.simpleName}"
            )
            AppStatusHelper.notifyListeners(activity, true)
        }
    }
    
    override fun onActivityStopped(activity: Activity) {
        // A stop caused by a configuration change leaves startedCount alone and is counted here
        // until that activity is destroyed.
        if (activity.isChangingConfigurations) {
            AppStatusHelper.changingConfigCount++
        } else {
            AppStatusHelper.startedCount--
            if (AppStatusHelper.startedCount <= 0) {
                AppLogger.log(
                    this, "AppStatusHelper",
                    "App entering background. Activity: ${activity.javaClass.simpleName}"
                )
                AppStatusHelper.notifyListeners(activity, isForeground = false)
            }
        }
    }
}
