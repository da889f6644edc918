/*
 * Serializable snapshot of boost state (flags, current and queued grants, ad session, lease,
 * prompts, protocol routes); every field has a default, so absent keys decode to null, false,
 * empty or default objects.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostSnapshot(
    val policyVersion: String? = null,
    val serverTimeMillis: Long? = null,
    val enabled: Boolean = false,
    val adsEnabled: Boolean = false,
    val period: BoostPeriod? = null,
    val paidActive: Boolean = false,
    val firstExperience: BoostFirstExperience = BoostFirstExperience(),
    val ad: BoostAdState = BoostAdState(),
    val current: BoostGrant? = null,
    val queued: List<BoostGrant> = emptyList(),
    val pendingAdSession: BoostAdSession? = null,
    val lease: BoostLease? = null,
    val prompts: BoostPrompts? = null,
    val protocolMatrix: List<BoostProtocolRoute> = emptyList(),
    val allowedNodeIds: List<String> = emptyList()
) {
    /**
     * True only when some route in protocolMatrix goes from "vless" to "vless"; an empty matrix
     * gives false.
     */
    val supportsVlessRoute: Boolean
        get() = protocolMatrix.any {
            it.from == "vless" && it.to == "vless"
        }
}
