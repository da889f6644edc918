/*
 * Holds the origin node, optional evidence text and elapsed milliseconds for one fast switch.
 */
package app.session2

data class InitialFastSwitchEvidence(
    val originNodeId: String,
    val evidence: String?,
    val elapsedMillis: Long,
)
