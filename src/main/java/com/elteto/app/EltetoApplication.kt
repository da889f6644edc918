package com.elteto.app

import android.app.Application
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class EltetoApplication : Application() {

    /**
     * The container is built on first read of container, not at application creation.
     */
    internal val containerLazy = lazy { AppContainer(this) }

    internal val firstLaunchGate = PekpikSplashLaunchGate()

    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val setupStarted = AtomicBoolean(false)

    internal val container: AppContainer
        get() = containerLazy.value

    override fun onCreate() {
        super.onCreate()

        // Only the main process sets up telemetry; other processes return with nothing
        // initialized.
        if (!EltetoProcessPolicy.shouldRunMainAppInitialization(EltetoProcessPolicy.currentProcessName(this), packageName)) return

        // The install id and the stored consent are restored, and app_install is tracked only on
        // the run that created the install id.
        EltetoTelemetry.initialize(this)
        val tracker = AppLifecycleTracker(EltetoTelemetry.store)
        tracker.forceColdStart = true
        registerActivityLifecycleCallbacks(tracker)
    }
}
