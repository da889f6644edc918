/*
 * Plain, non-serializable description of the connection a speed test runs over; only serverName
 * and vpnConnected are non-null.
 */
package app.model

data class SpeedTestConnectionContext(
  val serverId: kotlin.String?,
  val serverName: kotlin.String,
  val serverCountry: kotlin.String?,
  val protocolDisplayName: kotlin.String?,
  val vpnConnected: kotlin.Boolean,
  val networkTypeLabel: kotlin.String?,
)
