package com.elteto.app

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun BoostCoordinator.refreshBoostQuietly() {
    // runCatching drops every failure except cancellation, so errors never reach callers.
    runCatching { refresh() }.onFailure { if (it is CancellationException) throw it }
}
