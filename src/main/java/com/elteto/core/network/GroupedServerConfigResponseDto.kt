/*
 * Describes one server entry decoded from JSON with kotlinx.serialization, covering location,
 * endpoint, status, tier and traffic rate, nested quality, capabilities and config objects, and
 * flat key, password and obfs fields.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a key absent from the JSON decodes to null
 * instead of failing. SerialName maps snake_case keys such as traffic_rate onto camelCase
 * properties.
 */
@Serializable
data class GroupedServerConfigResponseDto(
    val id: String? = null,
    val name: String? = null,
    val country: String? = null,
    val city: String? = null,
    val host: String? = null,
    val port: Int? = null,
    val protocol: String? = null,
    val status: String? = null,
    val locked: Boolean? = null,
    val tier: Int? = null,
    @SerialName("traffic_rate") val trafficRate: Double? = null,
    val quality: ServerQualityDto? = null,
    val capabilities: ServerCapabilitiesDto? = null,
    val config: ServerConfigDto? = null,
    val uuid: String? = null,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("short_id") val shortId: String? = null,
    val sni: String? = null,
    val dns: String? = null,
    val flow: String? = null,
    val security: String? = null,
    val fingerprint: String? = null,
    @SerialName("private_key") val privateKey: String? = null,
    val address: String? = null,
    @SerialName("preshared_key") val presharedKey: String? = null,
    val password: String? = null,
    val insecure: Boolean? = null,
    val obfs: String? = null,
    @SerialName("obfs_password") val obfsPassword: String? = null,
)
