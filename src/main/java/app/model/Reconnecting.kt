/*
 * A VpnState holding a nodeId and an attempt number.
 */
package app.model

public data class Reconnecting(val nodeId: String, val attempt: Int) : VpnState
