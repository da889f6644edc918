/*
 * Forwards external routes to a callback only while the given lifecycle is resumed.
 */
package com.elteto.app

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.Flow

suspend fun collectResumedExternalRoutes(
    routes: Flow<AppExternalRoute>,
    lifecycle: Lifecycle,
    onRoute: (AppExternalRoute) -> Unit,
) {
    // Collection is cancelled when the lifecycle drops below RESUMED and restarts when it returns.
    // The call suspends until the lifecycle is destroyed.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        routes.collect { route -> onRoute(route) }
    }
}
