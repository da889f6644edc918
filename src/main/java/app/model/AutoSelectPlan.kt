/*
 * Serializable value holding a pool name, millisecond budgets and timeouts, a parallel-probe
 * setting and candidates, all required.
 */
package app.model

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
    val candidates: List<AutoSelectCandidate>
)
