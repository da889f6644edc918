package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Ad-based Boost state.
 */
@Serializable
data class BoostAdState(
    val eligible: Boolean = false,

    val reason: String? = null,

    val durationSec: Long? = null,

    val dailyCap: Int? = null,
    val cooldownSec: Long? = null,

    val regionTier: String? = null,

    val reserved: Int? = null,
    val settled: Int? = null,
    val remaining: Int? = null,

    val adUnitId: String? = null,

    /**
     * Epoch millis at which Boost becomes eligible again.
     */
    val nextEligibleAtMillis: Long? = null,
)
