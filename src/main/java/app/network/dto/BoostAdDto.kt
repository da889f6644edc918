/*
 * Serializable holder for a boost ad response; every field is nullable and defaults to null, so
 * any subset of keys decodes.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostAdDto(
    val eligible: Boolean? = null,
    val reason: String? = null,
    val durationSec: Long? = null,
    val dailyCap: Int? = null,
    val cooldownSec: Long? = null,
    val regionTier: String? = null,
    val reserved: Int? = null,
    val settled: Int? = null,
    val remaining: Int? = null,
    val adUnitId: String? = null,
    val nextEligibleAt: String? = null,
)
