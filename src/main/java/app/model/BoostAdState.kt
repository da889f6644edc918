package app.model

import kotlinx.serialization.Serializable

/**
 * Ad boost placement state sent by the backend. Every field is optional.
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
    val nextEligibleAtMillis: Long? = null,
)
