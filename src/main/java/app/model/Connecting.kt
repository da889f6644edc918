/*
 * Marks the VPN state of connecting to the node with the given id.
 */
package app.model

data class Connecting(
    val nodeId: String,
) : VpnState
