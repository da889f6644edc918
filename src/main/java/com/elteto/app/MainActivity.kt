package com.elteto.app

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    var animationsEnabled = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme and bar styling are applied before super.onCreate, ahead of any content being
        // set.
        setTheme(R.style.Theme_Elteto)
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        val app = application as EltetoApplication
        // Throws IllegalStateException if onCreate runs off the main thread.
        check(Looper.myLooper() == Looper.getMainLooper())
        val isMainProcess = EltetoProcessPolicy.shouldRunMainAppInitialization(
            EltetoProcessPolicy.currentProcessName(app),
            app.packageName,
        )
        // compareAndSet lets setup run once per process, even when the activity is recreated.
        if (isMainProcess && app.setupStarted.compareAndSet(false, true)) {
            app.container.initializeForeground()
            app.container.bindTelemetry()
        }

        // Only the very first launch without restored state counts as a first launch; a later
        // instance, or one restored from saved state, never does. The splash plays only then, and
        // only while the system's animators are on.
        animationsEnabled = app.firstLaunchGate.claim(savedInstanceState != null) &&
            ValueAnimator.areAnimatorsEnabled()
        // A deep link or push extras that started the activity are routed like a new intent.
        lifecycleScope.launch { app.container.appExternalRouteStore.handleIntent(intent) }

        setContent { EltetoApp() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls return this intent, not the one that first started the activity.
        setIntent(intent)
        val app = application as EltetoApplication
        lifecycleScope.launch { app.container.appExternalRouteStore.handleIntent(intent) }
    }

    override fun onStart() {
        super.onStart()
        val app = application as EltetoApplication
        // The message center is refreshed on every start, tied to this activity's lifecycle scope.
        lifecycleScope.launch { app.container.messageCenterSyncService.syncForeground() }
    }
}
