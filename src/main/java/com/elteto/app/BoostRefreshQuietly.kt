package com.elteto.app

internal suspend fun BoostCoordinator.refreshBoostQuietly() {
    // runCatching drops every failure, cancellation included, so errors never reach callers.
    runCatching { refresh() }
}
