package com.elteto.core.network

import kotlinx.serialization.Serializable

/**
 * Optional server tuning; every field may be omitted from JSON.
 */
@Serializable
data class MonetizationTriggersDto(
    val heavyTrafficThresholdBytes: Long? = null,
    val heavyTrafficWindowSec: Long? = null,
    val heavyTrafficPerPeriodMax: Int? = null,
)
