package com.elteto.app

import android.app.Application

import b7.d_2

import core.AppContainer
import app.session2.AppLifecycleTracker
import app.session2.ApplicationProvider
import app.session2.ConstantProvider
import app.session2.DefaultValueProvider
import app.session2.MultiActionFunction
import app.session2.PreferenceStore
import app.session2.TelemetryManager

import hooks.HookFunction

import app.update.N5_2
import app.update.W4_2

import reporting.ReportingContext

import startup.FirstLaunchGate

import support.SupportFunction

import telemetry.TelemetryConfig

import U6.E_2

import util.ErrorHooks
import util.Factories
import app.main.ProcessNames

import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class EltetoApplication : Application() {

    /**
     * The container is built on first read of container, not at application creation.
     */
    val containerLazy = W4_2.e(ApplicationProvider(this, 1))

    val firstLaunchGate = FirstLaunchGate()

    val appScope = E_2.b(N5_2.d(E_2.c(), d_2.w))

    val setupStarted = AtomicBoolean(false)

    val container: AppContainer
        get() = containerLazy.value as AppContainer

    override fun onCreate() {
        super.onCreate()

        val processName = ProcessNames.getCurrentProcessName(this)
        val appPackageName = packageName
        // Only the main process sets up telemetry; other processes return with nothing
        // initialized.
        if (!R6.m_2.F(processName) && processName != appPackageName) return

        val fallback = MultiActionFunction(6)
        // fallback is created first; if telemetry is already initialized, setup stops here.
        if (TelemetryManager.initialized) return
        TelemetryManager.application = this
        TelemetryManager.baseUrl = "https://telemetry-api.example"

        val store = PreferenceStore()
        val sharedPreferences = applicationContext.getSharedPreferences("elteto_telemetry", 0)
        store.prefs = sharedPreferences
        store.encoder = Factories.create(DefaultValueProvider(2))
        TelemetryManager.store = store

        // Reuse the stored install id, or create and persist a new one
        val currentTimeMillis = System.currentTimeMillis()
        // Locking the store keeps the read-or-create of install_id atomic within this process.
        // apply writes asynchronously.
        val installInfo = synchronized(store) {
            val string = store.prefs.getString("install_id", null)
            if (string != null) {
                // The second value is true only when a new id was generated here.
                v6.m_2(string, false)
            } else {
                val newId = UUID.randomUUID().toString()
                store.prefs.edit()
                    .putString("install_id", newId)
                    .putLong("install_at", currentTimeMillis)
                    .apply()
                v6.m_2(newId, true)
            }
        }
        val installId = installInfo.u
        val isNewInstall = installInfo.v
        TelemetryManager.installId = installId
        ReportingContext.installId = installId
        ReportingContext.callback = MultiActionFunction(7)

        // Restore a previously stored consent decision, if any
        val prefs = TelemetryManager.store.prefs
        // A decision counts only if the usage key was stored; a missing crash flag reads as false.
        val consent = if (!prefs.contains("flag_usage_analytics")) {
            null
        } else {
            v6.m_2(
                prefs.getBoolean("flag_usage_analytics", false),
                prefs.getBoolean("flag_crash_reports", false),
            )
        }
        if (consent != null) {
            TelemetryManager.consentDecided = true
            TelemetryManager.usageAnalyticsEnabled = consent.u
            TelemetryManager.crashReportsEnabled = consent.v
        }
        // The config is set before initialized flips, and MainActivity swaps it only after the
        // flag is true.
        TelemetryManager.persistedState = TelemetryManager.store.readPersistedState()
        TelemetryManager.config = TelemetryConfig(
            MultiActionFunction(8),
            ConstantProvider.primary,
            SupportFunction(25),
            SupportFunction(2),
            SupportFunction(26),
            ConstantProvider.secondary,
            fallback,
        )
        TelemetryManager.initialized = true
        ErrorHooks.handler = HookFunction(6)
        TelemetryManager.refresh()
        TelemetryManager.start()
        // Tracked only on the run that created install_id, so once per stored id.
        if (isNewInstall) {
            TelemetryManager.track("app_install", w6.x_2.e(v6.m_2("src", "direct")))
        }

        val tracker = AppLifecycleTracker()
        tracker.enabled = true
        registerActivityLifecycleCallbacks(tracker)
    }
}
