package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Every field is nullable with a null default, so a plan missing any key still decodes.
 */
@Serializable
data class AutoSelectPlanDto(
    val schemaVersion: Int? = null,
    val pool: String? = null,
    val totalBudgetMillis: Long? = null,
    val softNoticeMillis: Long? = null,
    val perAttemptTimeoutMillis: Long? = null,
    val minRemainingToStartMillis: Long? = null,
    val parallelProbe: AutoSelectParallelProbeDto? = null,
    val candidates: List<AutoSelectCandidateDto>? = null,
)
