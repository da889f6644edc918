/*
 * Serializable auto-connect settings: a schema version, four Long timing values named in
 * milliseconds, and a list of candidates.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAutoConnect(
    val schemaVersion: Int,
    val totalBudgetMillis: Long,
    val softNoticeMillis: Long,
    val perAttemptTimeoutMillis: Long,
    val minRemainingToStartMillis: Long,
    val candidates: List<SharedNodeAutoConnectCandidate>
)
