/*
 * Serializable snapshot of boost state that bundles the period, grants, ad session, lease, prompts
 * and protocol routes. Absent fields decode to false, empty lists, null or default-constructed
 * sub-objects. A derived property inspects the route list. The companion holds per-property
 * serializers and a helper that rebuilds the snapshot with a different current grant.
 */
package app.model

import kotlinx.serialization.builtins.serializer

@kotlinx.serialization.Serializable
data class BoostSnapshot(
  val policyVersion: kotlin.String? = null,
  val serverTimeMillis: kotlin.Long? = null,
  val enabled: kotlin.Boolean = false,
  val adsEnabled: kotlin.Boolean = false,
  val period: app.model.BoostPeriod? = null,
  val paidActive: kotlin.Boolean = false,
  val firstExperience: app.model.BoostFirstExperience = app.model.BoostFirstExperience(),
  val ad: app.model.BoostAdState = app.model.BoostAdState(),
  val current: app.model.BoostGrant? = null,
  val queued: kotlin.collections.List<app.model.BoostGrant> = emptyList(),
  val pendingAdSession: app.model.BoostAdSession? = null,
  val lease: app.model.BoostLease? = null,
  val prompts: app.model.BoostPrompts? = null,
  val protocolMatrix: kotlin.collections.List<app.model.BoostProtocolRoute> = emptyList(),
  val allowedNodeIds: kotlin.collections.List<kotlin.String> = emptyList(),
) {
  /**
   * True only when at least one route has both from and to equal to "vless"; an empty matrix
   * returns false.
   */
  public val hasVlessProtocol: kotlin.Boolean
      get() {
      if (protocolMatrix.isEmpty()) return false
      return protocolMatrix.any {
        it.from == "vless" && it.to == "vless"
      }
    }

  public companion object {
    /**
     * One slot per constructor property in declaration order, 15 in all; the only non-null entries
     * are at positions 9, 13 and 14, for queued, protocolMatrix and allowedNodeIds.
     */
    public val serializers: kotlin.Array<kotlinx.serialization.KSerializer<*>?> = arrayOf(null, null,
        null, null, null, null, null, null, null,
        kotlinx.serialization.builtins.ListSerializer(app.model.BoostGrantSerializer), null,
        null, null, kotlinx.serialization.builtins.ListSerializer(app.model.BoostProtocolRouteSerializer),
        kotlinx.serialization.builtins.ListSerializer(String.serializer()))

    /**
     * Copies every other property unchanged and replaces only current, so passing null clears the
     * current grant. Because it is declared inside the companion, callers need that scope in view,
     * for example with(BoostSnapshot), to call it.
     */
    public fun BoostSnapshot.withCurrent(current: app.model.BoostGrant?): app.model.BoostSnapshot =
        BoostSnapshot(policyVersion = policyVersion, serverTimeMillis = serverTimeMillis, enabled
        = enabled, adsEnabled = adsEnabled, period = period, paidActive = paidActive,
        firstExperience = firstExperience, ad = ad, current = current, queued = queued,
        pendingAdSession = pendingAdSession, lease = lease, prompts = prompts,
        protocolMatrix = protocolMatrix, allowedNodeIds = allowedNodeIds)
  }
}
