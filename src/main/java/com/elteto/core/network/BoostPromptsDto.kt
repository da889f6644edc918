/*
 * Holds prompt-frequency limits: a shown count against a maximum, a minimum interval in seconds,
 * two timestamps kept as strings, and an allowed flag; every field is optional and defaults to
 * null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The interval and timestamp properties are read from snake_case JSON keys.
 */
@Serializable
data class BoostPromptsDto(
    val shown: Int? = null,
    val max: Int? = null,
    @SerialName("min_interval_sec") val minIntervalSec: Long? = null,
    @SerialName("last_shown_at") val lastShownAt: String? = null,
    @SerialName("next_allowed_at") val nextAllowedAt: String? = null,
    val allowed: Boolean? = null,
)
