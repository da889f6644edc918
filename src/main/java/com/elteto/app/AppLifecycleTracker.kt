package com.elteto.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.TimeUnit

/** Tracks app_open when the app comes to the foreground after a long enough background. */
class AppLifecycleTracker(private val store: TelemetryStore) : Application.ActivityLifecycleCallbacks {
    /**
     * Reaching 1 marks entry to the foreground, and returning to 0 marks the background.
     */
    private var startedActivityCount: Int = 0
    var forceColdStart: Boolean = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        if (startedActivityCount == 1) {
            val now = System.currentTimeMillis()
            // The forced flag is consumed here, so it affects only the next foreground entry.
            val isCold = forceColdStart
            forceColdStart = false
            // With no stored background time, the default of 0 makes the first foreground entry a
            // session start. A new session starts after 30 minutes in the background.
            if (isCold || now - store.lastBackgroundAtMillis > TelemetryPolicy.APP_OPEN_FOREGROUND_GAP_MILLIS) {
                // A missing install time counts as now, which gives bucket "0".
                val installAt = store.getInstalledAtMillis().takeIf { it > 0 } ?: now
                // "cold" reports only the forced flag, not the timeout result.
                EltetoTelemetry.track(
                    "app_open",
                    mapOf(
                        "cold" to isCold,
                        "d_inst" to TelemetryPolicy.daysSinceInstallBucket(TimeUnit.MILLISECONDS.toDays(now - installAt)),
                    ),
                )
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped so that an unmatched stop cannot drive the count negative.
        startedActivityCount = (startedActivityCount - 1).coerceAtLeast(0)
        if (startedActivityCount == 0) {
            store.lastBackgroundAtMillis = System.currentTimeMillis()
        }
    }
}
