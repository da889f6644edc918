/*
 * Immutable record of a connection id, its outbound and cumulative uplink and downlink totals,
 * compared by all four fields.
 */
package app.vpn

internal data class MeteredConnection(
    val id: String,
    val outbound: String,
    val uplinkTotal: Long,
    val downlinkTotal: Long,
)
