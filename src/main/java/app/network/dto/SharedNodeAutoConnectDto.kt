/*
 * Carries auto-connect timings in milliseconds and a list of candidates; every field is null when
 * absent from the input.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SharedNodeAutoConnectDto(
    val schemaVersion: Int? = null,
    val totalBudgetMillis: Long? = null,
    val softNoticeMillis: Long? = null,
    val perAttemptTimeoutMillis: Long? = null,
    val minRemainingToStartMillis: Long? = null,
    val candidates: List<SharedNodeAutoConnectCandidateDto>? = null,
)
