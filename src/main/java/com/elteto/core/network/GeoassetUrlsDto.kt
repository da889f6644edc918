/*
 * Serializable holder of two optional strings, geoip and geosite, each defaulting to null.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class GeoassetUrlsDto(
    val geoip: String? = null,
    val geosite: String? = null,
)
