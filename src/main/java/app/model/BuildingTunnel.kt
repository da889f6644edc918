/*
 * VpnState variant that carries a single node id string.
 */
package app.model

data class BuildingTunnel(val nodeId: String) : VpnState
