/*
 * Holds one boost grant as a serializable value in which only grantId is required, every other
 * field may be null, and status falls back to UNKNOWN.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
public data class BoostGrant(
  val grantId: String,
  val source: String? = null,
  val status: GrantStatus = GrantStatus.UNKNOWN,
  val durationSec: Long? = null,
  val periodId: String? = null,
  val availableExpiresAtMillis: Long? = null,
  val activatedAtMillis: Long? = null,
  val expiresAtMillis: Long? = null,
  val activationStartsTimer: Boolean? = null,
) {
  public companion object {
    /**
     * Returns a copy that keeps every field except activationStartsTimer, which is set to null so
     * BoostGrantSerializer omits it unless the encoder asks for defaults.
     */
    public fun copyWithoutActivationTimer(grant: BoostGrant): BoostGrant = BoostGrant(
      grantId = grant.grantId,
      source = grant.source,
      status = grant.status,
      durationSec = grant.durationSec,
      periodId = grant.periodId,
      availableExpiresAtMillis = grant.availableExpiresAtMillis,
      activatedAtMillis = grant.activatedAtMillis,
      expiresAtMillis = grant.expiresAtMillis,
      activationStartsTimer = null,
    )
  }
}
