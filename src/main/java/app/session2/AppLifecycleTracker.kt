package app.session2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.TimeUnit

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {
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
            
            val prefs = TelemetryManager.store.prefs
            // With no stored background time, the default of 0 makes the first foreground entry a
            // session start.
            val lastBackgroundAt = prefs.getLong("last_background_at", 0L)
            // A new session starts after 30 minutes in the background
            val isColdStart = isCold || (now - lastBackgroundAt > 1_800_000L)
            
            if (isColdStart) {
                // A missing install time counts as now, which gives bucket "0".
                val installAt = prefs.getLong("install_at", 0L).takeIf { it > 0 } ?: now
                val daysSinceInstall = TimeUnit.MILLISECONDS.toDays(now - installAt)
                // For example, 5 days gives "2-7". A negative difference also falls into "0".
                val installBucket = when {
                    daysSinceInstall <= 0L -> "0"
                    daysSinceInstall == 1L -> "1"
                    daysSinceInstall <= 7L -> "2-7"
                    daysSinceInstall <= 30L -> "8-30"
                    else -> "31+"
                }
                // "cold" reports only the forced flag, not the timeout result.
                TelemetryManager.track(
                    "app_open",
                    mapOf("cold" to isCold, "d_inst" to installBucket)
                )
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped so that an unmatched stop cannot drive the count negative.
        startedActivityCount = (startedActivityCount - 1).coerceAtLeast(0)
        if (startedActivityCount == 0) {
            val now = System.currentTimeMillis()
            TelemetryManager.store.prefs.edit()
                .putLong("last_background_at", now)
                .apply()
            
            TelemetryManager.analyticsSink?.let {
                // Flush failures are swallowed so the lifecycle callback never throws.
                runCatching { it.offers.flush() }
            }
        }
    }
}
