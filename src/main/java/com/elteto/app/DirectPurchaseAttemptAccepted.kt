/*
 * Suspending check on a persisted attempt that ignores the attempt and returns true.
 */
package com.elteto.app

private class DirectPurchaseAttemptAccepted : suspend (PersistedDirectPurchaseAttempt) -> Boolean {
    override suspend fun invoke(attempt: PersistedDirectPurchaseAttempt): Boolean = true
}
