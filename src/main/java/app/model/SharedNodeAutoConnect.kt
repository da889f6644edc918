package app.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so each must be present when decoding.
 */
@Serializable
data class SharedNodeAutoConnect(
    val schemaVersion: Int,
    val totalBudgetMillis: Long,
    val softNoticeMillis: Long,
    val perAttemptTimeoutMillis: Long,
    val minRemainingToStartMillis: Long,
    val candidates: List<SharedNodeAutoConnectCandidate>
)
