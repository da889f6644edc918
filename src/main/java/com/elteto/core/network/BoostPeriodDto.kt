/*
 * Serializable period of four optional strings, null when absent, with starts_at and ends_at
 * mapped to startsAt and endsAt.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostPeriodDto(
    val id: String? = null,
    @SerialName("starts_at") val startsAt: String? = null,
    @SerialName("ends_at") val endsAt: String? = null,
    val timezone: String? = null
) {
    companion object
}
