/*
 * A serializable routing rule that matches by domains, IPs, port or network, with its outbound
 * defaulting to PROXY.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class RoutingTemplateRule(
    val type: String? = null,
    val domains: List<String> = emptyList(),
    val ips: List<String> = emptyList(),
    val port: Int? = null,
    val network: String? = null,
    val outbound: OutboundType = OutboundType.PROXY,
)
