package com.elteto.app

import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

fun maskAccountEmail(email: String?): String? {
    val normalized = email?.trim()?.takeIf { it.contains('@') } ?: return null
    val separator = normalized.indexOf('@')
    if (separator <= 0) return null
    return normalized.take(1) + "***" + normalized.substring(separator)
}

suspend fun MutableStateFlow<AccountUiState>.refreshTrafficUsageState(
    snapshotProvider: suspend () -> TrafficSyncState,
) {
    // Fetch outside update, whose lambda may rerun on contention, so the snapshot is taken once.
    val trafficState = snapshotProvider()
    update { it.copy(trafficState = trafficState) }
}

fun accountDeletionAvailable(session: SessionState): Boolean = session !is SessionState.LoggedOut

/**
 * All three must hold; the channel match ignores case.
 */
fun isDirectCheckoutFeatureEnabled(
    distributionChannel: String,
    externalCheckoutEnabled: Boolean,
    remoteFlagEnabled: Boolean,
): Boolean = externalCheckoutEnabled &&
    distributionChannel.equals("direct", ignoreCase = true) &&
    remoteFlagEnabled
