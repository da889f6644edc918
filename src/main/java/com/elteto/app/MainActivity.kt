package com.elteto.app

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.U_2

import core.AppRefreshJob
import core.AppSyncJob
import core.BackgroundTask
import core.ContainerAction
import core.ContainerProvider
import core.ContainerStartJob
import core.ContainerWarmupJob
import core.CrashReporting
import core.MainScreenContent
import core.MainStartJob
import core.NewIntentJob
import core.SessionStartJob
import core.StartRefreshJob
import core.TelemetryFlushJob
import app.session2.TelemetryManager
import core.TelemetrySyncJob

import crash.CrashDelegate

import app.runtime.G_2
import app.runtime.n_2
import app.runtime.q_2
import app.runtime.r_2
import app.runtime.s_2
import app.runtime.t_2

import handlers.HandlerFunction

import support.SupportFunction

import telemetry.TelemetryConfig

import U6.E_2

import app.main.ProcessNames

class MainActivity : n_2() {

    var animationsEnabled = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and bar styling are applied before super.onCreate, ahead of any content being
        // set.
        setTheme(R.style.Theme_Elteto)

        // Edge-to-edge system bars, picking the implementation for the running API level
        val statusBarStyle = G_2()
        val navigationBarStyle = G_2()
        val decorView = window.decorView
        val sdk = Build.VERSION.SDK_INT
        // The most specific implementation wins: 30 and up, then 29, then 28. Anything older falls
        // back to q_2.
        val edgeToEdge: q_2 = if (sdk >= 30) {
            t_2()
        } else if (sdk >= 29) {
            s_2()
        } else if (sdk >= 28) {
            r_2()
        } else {
            q_2()
        }
        edgeToEdge.b(statusBarStyle, navigationBarStyle, window, decorView, true, true)
        edgeToEdge.a(window)

        super.onCreate(savedInstanceState)

        val app = application as EltetoApplication
        // Throws IllegalStateException if onCreate runs off the main thread.
        check(Looper.myLooper() == Looper.getMainLooper())
        val processName = ProcessNames.getCurrentProcessName(app)
        val appPackageName = app.packageName
        // Other processes of the app skip all one-time setup below.
        val isMainProcess = R6.m_2.F(processName) || processName == appPackageName
        // compareAndSet lets setup run once per process, even when the activity is recreated.
        if (isMainProcess && app.setupStarted.compareAndSet(false, true)) {
            val container = app.container
            check(Looper.myLooper() == Looper.getMainLooper())
            // startedState is guarded on its own, so the reporter and start jobs are set up at
            // most once.
            if (container.startedState.i(false, true)) {
                CrashReporting.reporter = container.crashReporter
                E_2.x(container.scope, null, null, ContainerStartJob(container, null), 3)
                E_2.x(container.scope, null, null, ContainerWarmupJob(container, null), 3)
            }
            CrashReporting.delegate = CrashDelegate(25, app)
            val telemetryContainer = app.container
            if (telemetryContainer.telemetryStarted.compareAndSet(false, true)) {
                val config = TelemetryConfig(
                    ContainerProvider(telemetryContainer, 0),
                    ContainerProvider(telemetryContainer, 6),
                    ContainerProvider(telemetryContainer, 13),
                    ContainerProvider(telemetryContainer, 22),
                    ContainerProvider(telemetryContainer, 28),
                    ContainerAction(telemetryContainer, 7),
                    SupportFunction(6),
                )
                // The config is replaced only if EltetoApplication already finished telemetry
                // setup; otherwise this config is dropped.
                if (TelemetryManager.initialized) {
                    TelemetryManager.config = config
                    TelemetryManager.refresh()
                }
                telemetryContainer.diagnostics.handler = HandlerFunction(23)
                E_2.x(telemetryContainer.scope, null, null, TelemetrySyncJob(telemetryContainer, null), 3)
                E_2.x(telemetryContainer.scope, null, null, TelemetryFlushJob(telemetryContainer, null), 3)
            }
            E_2.x(app.appScope, null, null, BackgroundTask(2, null), 3)
            E_2.x(app.appScope, null, null, AppSyncJob(app, null), 3)
            E_2.x(app.appScope, null, null, AppRefreshJob(app, null), 3)
        }

        // Only the very first launch without restored state counts as a first launch
        val gate = app.firstLaunchGate
        val restored = savedInstanceState != null
        // launched is set on every call. A later instance, or one restored from saved state, never
        // counts as a first launch.
        val firstLaunch = synchronized(gate) {
            val first = !gate.launched && !restored
            gate.launched = true
            first
        }
        val areAnimatorsEnabled = ValueAnimator.areAnimatorsEnabled()
        // Enabled only for a first launch while the system's animators are on.
        animationsEnabled = firstLaunch && areAnimatorsEnabled
        E_2.x(U_2.f(this), null, null, MainStartJob(app, this, null), 3)

        // Reuse an existing ComposeView if present, otherwise attach a new one
        val content = MainScreenContent.content
        val existing = window.decorView.findViewById<ViewGroup>(android.R.id.content)
            .getChildAt(0) as? ComposeView
        // An existing ComposeView has its content replaced instead of stacking a second view.
        if (existing != null) {
            existing.setParentCompositionContext(null)
            existing.setContent(content)
            return
        }
        val composeView = ComposeView(this)
        composeView.setParentCompositionContext(null)
        composeView.setContent(content)
        val rootView = window.decorView
        // Each owner is attached only when none is found, so owners already on the decor view are
        // kept.
        if (U_2.d(rootView) == null) {
            U_2.i(rootView, this)
        }
        if (U_2.e(rootView) == null) {
            rootView.setTag(2131230942, this)
        }
        if (a4.a_2.a(rootView) == null) {
            rootView.setTag(2131230941, this)
        }
        // Owners are attached first, before the view is placed in the window.
        setContentView(composeView, f.e_2.a)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls return this intent, not the one that first started the activity.
        setIntent(intent)
        val app = application as EltetoApplication
        E_2.x(U_2.f(this), null, null, NewIntentJob(app, intent, null), 3)
    }

    override fun onStart() {
        super.onStart()
        val app = application as EltetoApplication
        // Both jobs run on every start, tied to this activity's lifecycle scope.
        E_2.x(U_2.f(this), null, null, StartRefreshJob(app, null), 3)
        E_2.x(U_2.f(this), null, null, SessionStartJob(app, null), 3)
    }
}
