/*
 * Serializable routing rule template whose domain and ip lists default to empty rather than null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Missing list keys decode as empty lists, so callers never see null there.
 */
@Serializable
data class RoutingTemplateRuleDto(
    val type: String? = null,
    val domain: List<String> = emptyList(),
    val ip: List<String> = emptyList(),
    val port: Int? = null,
    val network: String? = null,
    val outboundTag: String? = null,
)
