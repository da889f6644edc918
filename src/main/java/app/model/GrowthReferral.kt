/*
 * Serializable referral part of growth status, where both the state and the challenge may be
 * absent and default to null.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReferral(
    val state: String? = null,
    val challenge: GrowthConnectionChallenge? = null,
)
