/*
 * Fills the DNS section of the generated config as a builder callback, with dns-remote as the
 * final server in both paths. With fake IP enabled, it writes servers with addServers' last
 * argument set to true, one rule routing A queries to the fake-IP server, reverse mapping, an
 * IPv4-only strategy and the fake address ranges, and then returns. Otherwise it writes servers
 * with that argument set to false, and for WireGuard profiles it forces IPv4-only when no local
 * address is IPv6.
 */
package app.vpn

import app.main.putBlock
import app.main.putBoolean
import app.main.putString
import app.model.ProtocolType
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject

class DnsConfigWriter(
    private val fakeIpEnabled: Boolean,
    private val profile: app.model.VpnNodeConfig,
    private val dnsContext: DnsServerConfig,
    private val serverTag: String?,
) : Function1<JsonObjectBuilder, Unit> {
    override fun invoke(builder: JsonObjectBuilder) {
        val host = dnsContext
        val resolvedServerTag = serverTag
        if (fakeIpEnabled) {
            builder.putBlock("servers") { addServers(host, resolvedServerTag, true) }
            builder.putBlock("rules") {
                add(
                    buildJsonObject {
                        putString("query_type", "A")
                        putString("action", "route")
                        putString("server", SingboxConfigBuilder.DNS_FAKEIP_TAG)
                    },
                )
            }
            builder.putString("final", "dns-remote")
            builder.putBoolean("reverse_mapping", true)
            builder.putString("strategy", "ipv4_only")
            builder.put(
                "fakeip",
                buildJsonObject {
                    putBoolean("enabled", true)
                    putString("inet4_range", "198.18.0.0/15")
                    putString("inet6_range", "fc00::/18")
                },
            )
            return
        }
        builder.putBlock("servers") { addServers(host, resolvedServerTag, false) }
        builder.putString("final", "dns-remote")
        if (profile.protocolType == ProtocolType.WIREGUARD) {
            val hasIpv6 = SingboxConfigBuilder
                .parseCommaList(profile.address.orEmpty())
                .any { it.substringBefore('/').contains(':') }
            if (!hasIpv6) {
                builder.putString("strategy", "ipv4_only")
            }
        }
    }
}
