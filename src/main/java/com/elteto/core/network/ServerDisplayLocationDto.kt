/*
 * Holds a server's display location as a kotlinx.serialization model; every field is nullable and
 * defaults to null, so JSON that leaves a key out still decodes.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayLocationDto(
    @SerialName("country_code") val countryCode: String? = null,
    val city: String? = null,
    @SerialName("city_localized") val cityLocalized: String? = null,
    val precision: String? = null,
    @SerialName("primary_text") val primaryText: String? = null,
)
