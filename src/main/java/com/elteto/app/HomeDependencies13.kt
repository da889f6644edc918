/*
 * Suspending function that does no work and returns true on every call.
 */
package com.elteto.app

internal suspend fun submitGrowthSignalEvent(): Boolean { return true }
