/*
 * Serializable routing rule; every field has a default, so missing keys still decode.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoutingTemplateRuleDto(
    val type: String? = null,
    val domain: List<String> = emptyList(),
    val ip: List<String> = emptyList(),
    val port: Int? = null,
    val network: String? = null,
    @SerialName("outbound_tag") val outboundTag: String? = null,
)
