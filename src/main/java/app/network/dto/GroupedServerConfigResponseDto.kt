/*
 * Server entry as returned in a grouped server configuration, with location, status, tier, traffic
 * rate, nested quality, capabilities and config objects, and protocol-specific connection fields
 * such as keys, SNI, flow and passwords.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so any subset of keys decodes. The id property is read from and
 * written to server_id, and snake_case keys map to camelCase properties.
 */
@Serializable
data class GroupedServerConfigResponseDto(
    @SerialName("server_id") val id: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("country") val country: String? = null,
    @SerialName("city") val city: String? = null,
    @SerialName("host") val host: String? = null,
    @SerialName("port") val port: Int? = null,
    @SerialName("protocol") val protocol: String? = null,
    @SerialName("status") val status: String? = null,
    @SerialName("locked") val locked: Boolean? = null,
    @SerialName("tier") val tier: Int? = null,
    @SerialName("traffic_rate") val trafficRate: Double? = null,
    @SerialName("quality") val quality: ServerQualityDto? = null,
    @SerialName("capabilities") val capabilities: ServerCapabilitiesDto? = null,
    @SerialName("config") val config: ServerConfigDto? = null,
    @SerialName("uuid") val uuid: String? = null,
    @SerialName("public_key") val publicKey: String? = null,
    @SerialName("short_id") val shortId: String? = null,
    @SerialName("sni") val sni: String? = null,
    @SerialName("dns") val dns: String? = null,
    @SerialName("flow") val flow: String? = null,
    @SerialName("security") val security: String? = null,
    @SerialName("fingerprint") val fingerprint: String? = null,
    @SerialName("private_key") val privateKey: String? = null,
    @SerialName("address") val address: String? = null,
    @SerialName("preshared_key") val presharedKey: String? = null,
    @SerialName("password") val password: String? = null,
    @SerialName("insecure") val insecure: Boolean? = null,
    @SerialName("obfs") val obfs: String? = null,
    @SerialName("obfs_password") val obfsPassword: String? = null
)
