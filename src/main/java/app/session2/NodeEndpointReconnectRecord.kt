/*
 * Records a reconnect stage and attempt count for a node, with an optional reason.
 */
package app.session2

data class NodeEndpointReconnectRecord(
    val nodeId: String,
    val stage: String,
    val attempts: Int,
    val reason: String?
)
