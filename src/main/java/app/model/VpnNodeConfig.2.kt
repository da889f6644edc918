package app.model

import kotlinx.serialization.Serializable

/**
 * Only nodeId, serverName, host and port lack defaults, so decoding requires those four and fills
 * every other field from its default when the input omits it.
 */
@Serializable
data class VpnNodeConfig(
    val nodeId: String,
    val serverName: String,
    val host: String,
    val port: Int,
    val protocolType: ProtocolType = ProtocolType.VLESS,
    val uuid: String? = null,
    val publicKey: String? = null,
    val shortId: String? = null,
    val sni: String? = null,
    val dns: String? = null,
    val flow: String? = null,
    val fingerprint: String? = null,
    val privateKey: String? = null,
    val address: String? = null,
    val presharedKey: String? = null,
    val allowedIps: String? = null,
    val mtu: Int? = null,
    val persistentKeepalive: Int? = null,
    val password: String? = null,
    val insecure: Boolean? = null,
    val obfs: String? = null,
    val obfsPassword: String? = null,
    val routingProfile: RoutingProfile = RoutingProfile(),
    val routingTemplate: RoutingTemplate? = null,
    val geoRuleSetDirectory: String? = null,
    val forceControlPlaneThroughProxy: Boolean = false,
    val controlPlaneProxyHost: String? = null,
    val adDirectDomains: List<String> = emptyList(),
    val boostConnectionBinding: BoostConnectionBinding? = null
)
