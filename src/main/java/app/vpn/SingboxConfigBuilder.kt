/*
 * Turns a VpnNodeConfig into the JSON text of a sing-box configuration and supplies the helpers
 * that its section builders call. buildConfig rejects unsupported protocols, derives the manual
 * DNS value, the IPv4-only flag and a DnsServerConfig, then assembles log, dns, inbounds,
 * WireGuard-only endpoints, outbounds and route sections and encodes them with json. The remaining
 * functions are stateless: they build DNS server and route-rule objects, parse prefixed geo codes
 * and comma lists, and check required fields and host kinds.
 */
package app.vpn

import app.model.ProtocolType
import app.model.RoutingMode
import app.model.VpnNodeConfig
import app.storage.ConfigLambda
import java.net.URI
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal object SingboxConfigBuilder {
    val json =
        Json(
            builderAction = ConfigLambda(14),
        )

    val captivePortalHosts = listOf(
        "connectivitycheck.gstatic.com", "www.apple.com", "cloudflare.com",
    )

    /**
     * Together these two ranges match every IPv4 and IPv6 address.
     */
    val defaultRouteCidrs = listOf("0.0.0.0/0", "::/0")

    /** Returns the bootstrap resolver tag when [address] is a URL whose host is a domain name. */
    fun resolveBootstrapTag(address: String): String? {
        if (!address.contains("://")) {
            return null
        }
        // A string URI cannot parse, or one without a host, yields "" and therefore null.
        val host = runCatching { URI(address).host ?: "" }.getOrDefault("")
        if (host.isBlank()) {
            return null
        }
        return if (host.any { it.isLetter() } && isDomainName(host)) "dns-bootstrap" else null
    }

    fun buildConfig(config: VpnNodeConfig): String {
        val protocol = config.protocolType
        if (protocol != ProtocolType.VLESS && protocol != ProtocolType.WIREGUARD && protocol != ProtocolType.HYSTERIA2) {
            throw IllegalArgumentException("Only VLESS + WireGuard + Hysteria2 are supported in the current Android runtime.")
        }

        // Null, blank and "local" (trimmed, any case) all mean no manual DNS.
        val manualDns = config.dns?.takeIf { it.isNotBlank() && !it.trim().equals("local", ignoreCase = true) }
        // Because manualDns is never "local", this is in effect true only in RULES mode with
        // manualDns null.
        val ipv4Only = config.routingProfile.mode == RoutingMode.RULES &&
            (manualDns == null || manualDns.equals("local", ignoreCase = true))
        // WireGuard uses the first listed server; bare hosts are turned into TCP DNS addresses.
        val dnsAddress = if (manualDns != null && protocol == ProtocolType.WIREGUARD) {
            val first = manualDns.split(',').map { it.trim() }.firstOrNull { it.isNotEmpty() }
            when {
                // Only when every entry is empty, e.g. " , ", is the raw value kept as is.
                first == null -> manualDns
                first.contains("://") -> first
                else -> {
                    val bare = first.removePrefix("[").removeSuffix("]")
                    if (bare.contains(':')) "tcp://[$bare]" else "tcp://$bare"
                }
            }
        } else {
            // Other protocols keep the manual value unsplit, commas included.
            manualDns
        }
        // With no manual DNS the default DoH server goes through the proxy, and its numeric host
        // gives a null bootstrap tag.
        val dnsConfig = when {
            dnsAddress == null -> DnsServerConfig(
                "https://1.1.1.1/dns-query",
                "proxy",
                resolveBootstrapTag("https://1.1.1.1/dns-query"),
            )
            dnsAddress.equals("local", ignoreCase = true) -> DnsServerConfig("local", "direct", null)
            else -> DnsServerConfig(dnsAddress, "proxy", resolveBootstrapTag(dnsAddress))
        }
        // Gets the raw manual value, not the WireGuard-rewritten one, or "local" when there is
        // none.
        val finalDnsServer = if (manualDns != null && !manualDns.equals("local", ignoreCase = true)) manualDns else "local"

        val configJson = buildJsonObject {
            put(
                "log",
                buildJsonObject {
                    put("level", "warn")
                },
            )
            putJsonObject("dns", DnsSectionBuilder(ipv4Only, config, dnsConfig, finalDnsServer))
            putJsonArray("inbounds", ConfigLambda(15))
            // Only WireGuard gets endpoints; OutboundsBuilder then emits only direct and block.
            if (protocol == ProtocolType.WIREGUARD) {
                putJsonArray("endpoints", ConfigSectionBuilder(config, 1))
            }
            putJsonArray("outbounds", OutboundsBuilder(config, ipv4Only))
            putJsonObject("route", ConfigSectionBuilder(config, 2))
        }
        return json.encodeToString(JsonObject.serializer(), configJson)
    }

    /**
     * address_resolver is omitted when null, so the server resolves its own host normally.
     */
    fun dnsServer(tag: String, address: String, detour: String, addressResolver: String?): JsonObject =
        buildJsonObject {
            put("tag", tag)
            put("address", address)
            if (addressResolver != null) {
                put("address_resolver", addressResolver)
            }
            put("detour", detour)
        }

    fun dnsServerDirect(tag: String, address: String): JsonObject = dnsServer(tag, address, "direct", null)

    /**
     * The prefix check ignores case, and the code keeps its own case and spacing, e.g. "GeoIP:CN"
     * gives "CN" and "geoip:" gives null.
     */
    fun geoipCode(value: String): String? {
        if (value.startsWith("geoip:", ignoreCase = true)) {
            val code = value.substringAfter(":", "")
            if (code.isNotBlank()) {
                return code
            }
        }
        return null
    }

    /**
     * Emits up to three rules sharing the same port, network and outbound: plain domain/CIDR
     * matchers, named rule sets, and private IPs. E.g. only geosite ["CN"] and geoip ["private"]
     * gives a rule_set rule for "geosite-cn" plus an ip_is_private rule; all lists empty gives one
     * catch-all rule carrying just port, network and outbound.
     */
    fun buildRouteRules(
        domains: List<String>,
        ipCidrs: List<String>,
        geositeCodes: List<String>,
        geoipCodes: List<String>,
        port: Int?,
        network: String?,
        outbound: String,
    ): List<JsonObject> {
        // "private" is not turned into a rule-set tag; it becomes the ip_is_private rule instead.
        val matchesPrivate = geoipCodes.any { it.equals("private", ignoreCase = true) }
        // Tags are trimmed and lowercased, so " CN " becomes "geosite-cn".
        val geositeSets = geositeCodes.map { code -> "geosite-" + code.trim().lowercase(Locale.ROOT) }
        val geoipSets = geoipCodes
            .filter { !it.equals("private", ignoreCase = true) }
            .map { code -> "geoip-" + code.trim().lowercase(Locale.ROOT) }
        val ruleSets = geositeSets + geoipSets
        val hasRuleSets = ruleSets.isNotEmpty() || matchesPrivate
        val hasPlainMatchers = domains.isNotEmpty() || ipCidrs.isNotEmpty()
        return buildList {
            // Plain matchers, or a catch-all rule when there is nothing else to match on.
            if (hasPlainMatchers || !hasRuleSets) {
                add(
                    buildJsonObject {
                        if (domains.isNotEmpty()) {
                            put("domain", buildJsonArray { for (domain in domains) add(JsonPrimitive(domain)) })
                        }
                        if (ipCidrs.isNotEmpty()) {
                            put("ip_cidr", buildJsonArray { for (cidr in ipCidrs) add(JsonPrimitive(cidr)) })
                        }
                        if (port != null) {
                            put("port", JsonPrimitive(port))
                        }
                        if (network != null) {
                            put("network", network)
                        }
                        put("outbound", outbound)
                    },
                )
            }
            if (ruleSets.isNotEmpty()) {
                add(
                    buildJsonObject {
                        put("rule_set", buildJsonArray { for (ruleSet in ruleSets) add(JsonPrimitive(ruleSet)) })
                        if (port != null) {
                            put("port", JsonPrimitive(port))
                        }
                        if (network != null) {
                            put("network", network)
                        }
                        put("outbound", outbound)
                    },
                )
            }
            if (matchesPrivate) {
                add(
                    buildJsonObject {
                        put("ip_is_private", true)
                        if (port != null) {
                            put("port", JsonPrimitive(port))
                        }
                        if (network != null) {
                            put("network", network)
                        }
                        put("outbound", outbound)
                    },
                )
            }
        }
    }

    /**
     * Same parsing as geoipCode, e.g. "geosite:Google" gives "Google".
     */
    fun geositeCode(value: String): String? {
        if (value.startsWith("geosite:", ignoreCase = true)) {
            val code = value.substringAfter(":", "")
            if (code.isNotBlank()) {
                return code
            }
        }
        return null
    }

    /**
     * Non-blank values are returned untrimmed; otherwise error throws IllegalStateException naming
     * the field.
     */
    fun requireField(value: String?, name: String): String =
        value?.takeIf { it.isNotBlank() } ?: error("Missing required $name for sing-box outbound config.")

    /** True unless [host] is an IPv6 literal or a dotted-quad IPv4 address. */
    fun isDomainName(host: String): Boolean {
        // Any colon left after stripping brackets is taken as IPv6, so "host:443" also counts as
        // not a domain.
        val bare = host.trim().removePrefix("[").removeSuffix("]")
        if (bare.contains(':')) {
            return false
        }
        val parts = bare.split('.')
        val isIpv4 = parts.size == 4 && parts.all { part ->
            part.isNotEmpty() && part.all { it.isDigit() } && part.toIntOrNull()?.let { it in 0..255 } == true
        }
        return !isIpv4
    }

    /**
     * E.g. " a, ,b " gives ["a", "b"].
     */
    fun parseCommaList(value: String): List<String> =
        value.split(',').map { it.trim() }.filter { !it.isBlank() }
}
