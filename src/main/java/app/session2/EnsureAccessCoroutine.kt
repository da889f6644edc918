/*
 * Runs application startup in three phases. First it reads the persisted onboarding flag and runs
 * the startup sync. Then it picks a startup job from that result. Last, it runs session sync and a
 * connection check on the analytics IO dispatcher. The startup job choice is the only phase not
 * wrapped in runCatching, so its exceptions reach the caller.
 */
package app.session2

import com.elteto.app.EltetoApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class EnsureAccessCoroutine(
    private val application: EltetoApplication
) {
    suspend fun run() {
        // Falls back to false when reading the flag or running the startup sync fails.
        val persistedOnboarded = runCatching {
            val onboardingCompleted = application.container.appPreferences.onboardingCompleted.first()
            SuspendRunner.runCatchingWithFallback(
                onboardingCompleted,
                StartupSyncJob(application),
                AppStartupJob(application),
            )
        }.getOrDefault(false)
        // A true result selects PrimaryStartupJob and false selects SecondaryStartupJob, including
        // the false fallback after a failed read.
        SuspendRunner.runSelected(
            persistedOnboarded,
            PrimaryStartupJob(application),
            SecondaryStartupJob(application),
        )
        // Failures of the remaining steps are ignored.
        runCatching {
            application.container.sessionSync.runOnIoDispatcher(false)
        }
        runCatching {
            val analytics = application.container.analytics
            withContext(analytics.dispatchers.io) {
                ConnectionCheckCoroutine(analytics).run()
            }
        }
    }
}
