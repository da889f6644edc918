package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Optional overrides for the heavy-traffic paywall trigger. Every field
 * defaults to `null` when absent.
 */
@Serializable
data class MonetizationTriggers(
    val heavyTrafficThresholdBytes: Long? = null,
    val heavyTrafficWindowSec: Long? = null,
    val heavyTrafficPerPeriodMax: Int? = null,
)
