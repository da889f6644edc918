/*
 * Carries one server's connection settings as optional fields defaulting to null, so a payload may
 * omit any of them; mtu and persistentKeepalive are Int, insecure Boolean, the rest strings.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerConfigDto(
    val uuid: String? = null,
    val publicKey: String? = null,
    val shortId: String? = null,
    val sni: String? = null,
    val dns: String? = null,
    val flow: String? = null,
    val security: String? = null,
    val fingerprint: String? = null,
    val privateKey: String? = null,
    val address: String? = null,
    val presharedKey: String? = null,
    val password: String? = null,
    val insecure: Boolean? = null,
    val obfs: String? = null,
    val obfsPassword: String? = null,
    val addressCidr: String? = null,
    val allowedIps: String? = null,
    val mtu: Int? = null,
    val persistentKeepalive: Int? = null
)
