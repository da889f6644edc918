/*
 * Holds an IP address with optional city, country code and organization.
 */
package com.elteto.core.model

data class SpeedTestIpInfo(
    val ip: String,
    val city: String? = null,
    val countryCode: String? = null,
    val org: String? = null
)
