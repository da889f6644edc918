/*
 * Serializable data holder for three optional string fields mapped to snake_case keys, each null
 * when its key is absent.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptancePoolDto(
  @SerialName("run_id")
  val runId: String? = null,
  @SerialName("pool_state")
  val poolState: String? = null,
  @SerialName("expires_at")
  val expiresAt: String? = null,
)
