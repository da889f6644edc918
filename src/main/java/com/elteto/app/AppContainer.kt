package com.elteto.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Acceptance mode needs all three: a debug build, the test API only, and a ready runtime config.
 */
fun growthAcceptanceModeAllowed(
    debug: Boolean,
    testApiOnly: Boolean,
    config: GrowthAcceptanceRuntimeConfig,
): Boolean = debug && testApiOnly && config.isReady

/**
 * Emits Unit on each clock or time-zone change until the collector cancels.
 */
fun systemTimeChanges(context: Context): Flow<Unit> = callbackFlow {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            trySend(Unit)
        }
    }
    val filter = IntentFilter().apply {
        addAction(Intent.ACTION_TIME_CHANGED)
        addAction(Intent.ACTION_TIMEZONE_CHANGED)
    }
    context.applicationContext.registerReceiver(receiver, filter)
    awaitClose {
        // Wrapped because unregistering a receiver that is no longer registered throws.
        runCatching { context.applicationContext.unregisterReceiver(receiver) }
    }
}
