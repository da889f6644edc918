/*
 * Serializable heavy-traffic trigger settings; each is nullable and defaults to null when absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationTriggers(
    val heavyTrafficThresholdBytes: Long? = null,
    val heavyTrafficWindowSec: Long? = null,
    val heavyTrafficPerPeriodMax: Int? = null,
)
