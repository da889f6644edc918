/*
 * Holds one server's measured latency, with its host, port and the time it was measured.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable()
data class PassiveServerLatencySnapshot(
  public val serverId: String,
  public val host: String,
  public val port: Int,
  public val latencyMs: Int,
  public val measuredAtEpochMillis: Long,
) {
  companion object
}
