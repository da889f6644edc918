/*
 * Holds one server's connection settings as decoded by kotlinx.serialization, mapping snake_case
 * JSON keys such as public_key and obfs_password onto camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so JSON that omits any key still decodes,
 * leaving that property null.
 */
@Serializable
data class ServerConfigDto(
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
    @SerialName("obfs_password") val obfsPassword: String? = null
)
