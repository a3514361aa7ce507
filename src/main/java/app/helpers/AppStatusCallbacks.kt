package app.helpers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ai.dorravex.app.utils.AppLogger

class AppStatusCallbacks : Application.ActivityLifecycleCallbacks {
    
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The recreated activity's start counts it again, so the one going away is uncounted here.
        if (activity.isChangingConfigurations) AppStatusHelper.startedCount--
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
        } else if (AppStatusHelper.changingConfigCount > 0) {
            // The start of an activity recreated for a configuration change ends that change.
            AppStatusHelper.changingConfigCount--
        }
    }
    
    override fun onActivityStopped(activity: Activity) {
        // A stop caused by a configuration change leaves startedCount alone and is counted here
        // until the recreated activity starts.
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
