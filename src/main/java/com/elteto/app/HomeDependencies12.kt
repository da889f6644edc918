/*
 * Suspending function with an empty body, so calling it has no effect.
 */
package com.elteto.app

internal suspend fun clearGrowthPendingDisconnectClaim() {
}
