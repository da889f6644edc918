/*
 * Response with the dedicated regions and their per-user and traffic limits. Every field defaults
 * to null, so absent keys decode without error.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DedicatedRegionsResponseDto(
    val regions: List<DedicatedRegionDto>? = null,
    val promoUntil: String? = null,
    val maxPerUser: Int? = null,
    val ipChangeLimit: Int? = null,
    val trafficQuotaBytes: Long? = null,
    val gracePeriodSeconds: Long? = null,
    val protocols: List<String>? = null,
)
