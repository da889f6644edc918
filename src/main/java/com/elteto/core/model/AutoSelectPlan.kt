/*
 * Holds a serializable plan made of a pool name, millisecond time limits, a parallel-probe
 * setting, ordered candidates and a schema version.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectPlan(
    val schemaVersion: Int,
    val pool: String,
    val totalBudgetMillis: Long,
    val softNoticeMillis: Long,
    val perAttemptTimeoutMillis: Long,
    val minRemainingToStartMillis: Long,
    val parallelProbe: AutoSelectParallelProbe,
    val candidates: List<AutoSelectCandidate>,
)
