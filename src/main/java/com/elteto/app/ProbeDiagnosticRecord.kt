/*
 * One probe run for a node, kept with its per-round target results and overall reachability.
 */
package com.elteto.app

import kotlinx.serialization.Serializable

@Serializable
data class ProbeDiagnosticRecord(
    val timestampEpochMillis: Long,
    val nodeId: String,
    val nodeName: String,
    val networkType: String,
    val trigger: String,
    val rounds: List<List<ProbeTargetResult>>,
    val reachable: Boolean,
)
