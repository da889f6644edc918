/*
 * Describes ad settings read from JSON with kotlinx.serialization, mapping snake_case keys onto
 * two on/off flags and a list of domain strings.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so a payload that lacks any key still decodes, and callers must
 * handle null.
 */
@Serializable
data class MonetizationAdsDto(
    @SerialName("interstitial_enabled") val interstitialEnabled: Boolean? = null,
    @SerialName("app_open_enabled") val appOpenEnabled: Boolean? = null,
    @SerialName("direct_domains") val directDomains: List<String>? = null,
)
