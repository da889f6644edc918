/*
 * Serializable result for one node's probe, holding rounds of per-target results plus overall
 * reachability.
 */
package app.session2

import kotlinx.serialization.Serializable

@Serializable
data class ProbeDiagnosticRecord(
    val timestampEpochMillis: Long,
    val nodeId: String,
    val nodeName: String,
    val networkType: String,
    val trigger: String,
    val rounds: List<List<ProbeTargetResult>>,
    val reachable: Boolean
)
