/*
 * Connected VPN state carrying the node id and start time in epoch milliseconds.
 */
package app.model

data class Connected(val nodeId: String, val sinceEpochMillis: Long) : VpnState
