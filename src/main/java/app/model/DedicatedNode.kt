/*
 * Plain data holder for one dedicated node's status, phase, region, protocol, byte quota and
 * usage, with timestamps and failure reason kept as nullable strings.
 */
package app.model

data class DedicatedNode(
    val id: String,
    val status: NodeStatus,
    val progressStep: ConnectionPhase,
    val regionId: String,
    val protocol: String,
    val serverId: String?,
    val ipChangesRemaining: Int,
    val trafficQuotaBytes: Long,
    val trafficUsedBytes: Long,
    val trafficExhausted: Boolean,
    val expiresAt: String?,
    val graceUntil: String?,
    val failureReason: String?,
    val createdAt: String?,
)
