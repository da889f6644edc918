/*
 * Holds a timed selection plan decoded from snake_case JSON: millisecond budgets for the whole run
 * and for each attempt, a parallel probe setting, and a candidate list.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so kotlinx.serialization accepts JSON that omits any key, and
 * callers must handle each null.
 */
@Serializable
data class AutoSelectPlanDto(
    @SerialName("schema_version")
    val schemaVersion: Int? = null,
    val pool: String? = null,
    @SerialName("total_budget_ms")
    val totalBudgetMillis: Long? = null,
    @SerialName("soft_notice_ms")
    val softNoticeMillis: Long? = null,
    @SerialName("per_attempt_timeout_ms")
    val perAttemptTimeoutMillis: Long? = null,
    @SerialName("min_remaining_to_start_ms")
    val minRemainingToStartMillis: Long? = null,
    @SerialName("parallel_probe")
    val parallelProbe: AutoSelectParallelProbeDto? = null,
    val candidates: List<AutoSelectCandidateDto>? = null
)
