package com.elteto.app

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.runBoostForegroundOperation(operation: suspend () -> Unit) {
    try {
        // Running the operation as a child separates its own cancellation from cancellation of
        // this scope.
        async { runBoostOperationChild(operation) }.await()
    } catch (cause: CancellationException) {
        // A cancelled child is swallowed unless this scope itself was cancelled.
        ensureActive()
    }
    // Rechecks after success so a cancellation of this scope is not missed.
    ensureActive()
}
