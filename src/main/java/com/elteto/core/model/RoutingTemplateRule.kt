/*
 * Serializable rule holding domains, IPs, port, network and an outbound.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Each field has a default, so absent keys decode to empty lists, null or PROXY.
 */
@Serializable
data class RoutingTemplateRule(
    val type: String? = null,
    val domains: List<String> = emptyList(),
    val ips: List<String> = emptyList(),
    val port: Int? = null,
    val network: String? = null,
    val outbound: RoutingTemplateOutbound = RoutingTemplateOutbound.PROXY
)
