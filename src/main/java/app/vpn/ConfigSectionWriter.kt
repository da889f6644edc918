/*
 * Writes four parts of a VPN node configuration into kotlinx.serialization JSON builders, with one
 * section per instance chosen by the number given at construction. Each instance is passed on as a
 * builder callback, so invoke casts its input to the object or array builder that its section
 * expects and throws ClassCastException if handed the other kind. Section 2 hands its rules block
 * to a new section-3 writer on the same profile, so the route object and its rule list are always
 * built from one profile. An empty local address list fails with IllegalArgumentException, and geo
 * rules without a rule-set directory fail with IllegalStateException.
 */
package app.vpn

import app.main.putBlock
import app.main.putBoolean
import app.main.putString
import app.model.GeoKind
import app.model.GeoRuleSetRef
import app.model.RoutingMode
import app.model.RoutingOutbound
import app.model.RoutingUserRuleType
import java.net.URI
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

// Section 0 fills the utls object, 1 the endpoints array, 2 the route object and 3 the route rules array.
class ConfigSectionWriter(
    private val profile: app.model.VpnNodeConfig,
    private val section: Int,
) : Function1<Any, Unit> {
    /**
     * Any section number other than 0, 1 or 2 falls into the rules branch, so 3 is never matched
     * explicitly.
     */
    override fun invoke(input: Any) {
        when (section) {
            0 -> {
                val builder = input as JsonObjectBuilder
                builder.putBoolean("enabled", true)
                // An SNI of apple.com in any letter case forces safari whatever
                // profile.fingerprint says; otherwise a null or blank fingerprint becomes chrome.
                // For example, sni "Apple.com" with fingerprint "firefox" gives "safari".
                val fingerprint =
                    if (profile.sni.orEmpty().equals("apple.com", ignoreCase = true)) {
                        "safari"
                    } else {
                        profile.fingerprint?.takeIf { it.isNotBlank() } ?: "chrome"
                    }
                builder.putString("fingerprint", fingerprint)
            }

            1 -> {
                val endpoints = input as JsonArrayBuilder
                val privateKey = SingboxConfigBuilder.requireField(profile.privateKey, "privateKey")
                val peerPublicKey = SingboxConfigBuilder.requireField(profile.publicKey, "publicKey")
                val localAddresses =
                    SingboxConfigBuilder.parseCommaList(SingboxConfigBuilder.requireField(profile.address, "address"))
                        .map { address ->
                            when {
                                "/" in address -> address
                                ':' in address -> "$address/128"
                                else -> "$address/32"
                            }
                        }
                // An address string that parses to no entries is rejected here, so an endpoint
                // with an empty address array is never written.
                if (localAddresses.isEmpty()) {
                    throw IllegalArgumentException("WireGuard endpoint requires at least one local address.")
                }
                // A null allowedIps, or one that parses to no entries, falls back to
                // SingboxConfigBuilder.defaultRouteCidrs.
                val resolvedAllowedIps =
                    profile.allowedIps?.let(SingboxConfigBuilder::parseCommaList)
                        ?.takeIf { it.isNotEmpty() }
                        ?: SingboxConfigBuilder.defaultRouteCidrs
                endpoints.add(
                    buildJsonObject {
                        putString("type", "wireguard")
                        // The tag proxy is the name that the route's final value and the rules in
                        // sections 2 and 3 use for this endpoint.
                        putString("tag", "proxy")
                        putBoolean("system", false)
                        // A null MTU, or one outside 576..65535, becomes 1280; for example 500
                        // gives 1280 and 1420 is kept.
                        put("mtu", JsonPrimitive(profile.mtu?.takeIf { it in 576..65535 } ?: 1280))
                        put("address", buildJsonArray { localAddresses.forEach { add(JsonPrimitive(it)) } })
                        putString("private_key", privateKey)
                        // Only a host that isDomainName accepts gets a domain_resolver entry
                        // pointing at dns-direct.
                        if (SingboxConfigBuilder.isDomainName(profile.host)) {
                            putString("domain_resolver", "dns-direct")
                        }
                        putBlock("peers") {
                            add(
                                buildJsonObject {
                                    putString("address", profile.host)
                                    put("port", JsonPrimitive(profile.port))
                                    putString("public_key", peerPublicKey)
                                    // A blank preshared key and an empty reserved list are left
                                    // out entirely rather than written as empty values.
                                    profile.presharedKey?.takeIf { it.isNotBlank() }?.let { putString("pre_shared_key", it) }
                                    profile.reserved?.takeIf { it.isNotEmpty() }?.let { reserved ->
                                        put("reserved", buildJsonArray { reserved.forEach { add(JsonPrimitive(it)) } })
                                    }
                                    put(
                                        "allowed_ips",
                                        buildJsonArray {
                                            resolvedAllowedIps.forEach { add(JsonPrimitive(it)) }
                                        },
                                    )
                                },
                            )
                        }
                    },
                )
            }

            2 -> {
                val route = input as JsonObjectBuilder
                // GLOBAL sends unmatched traffic to proxy and RULES sends it direct. ADBLOCK uses
                // the template's default outbound, or proxy when there is no template.
                val finalOutbound =
                    when (profile.routingProfile.mode) {
                        RoutingMode.GLOBAL -> "proxy"
                        RoutingMode.ADBLOCK -> when (profile.routingTemplate?.defaultOutbound ?: RoutingOutbound.PROXY) {
                            RoutingOutbound.PROXY -> "proxy"
                            RoutingOutbound.BLOCK -> "block"
                            RoutingOutbound.DIRECT -> "direct"
                        }

                        RoutingMode.RULES -> "direct"
                    }
                route.putString("final", finalOutbound)
                route.putBoolean("auto_detect_interface", true)
                route.putBoolean("override_android_vpn", true)
                // Rule-set references are collected only in RULES mode, from the template rules
                // and then the user rules. Geosite codes become SITE sets and geoip codes become
                // IP sets, except the code private in any case, which is skipped here; section 3
                // already sends private addresses direct through its ip_is_private rule.
                // distinct() ensures a code named in both a template rule and a user rule is
                // declared only once.
                val ruleSets = if (profile.routingProfile.mode != RoutingMode.RULES) {
                    emptyList()
                } else {
                    (
                        profile.routingTemplate?.rules.orEmpty().flatMap { rule ->
                            buildList {
                                addAll(rule.domains.mapNotNull(SingboxConfigBuilder::extractGeositeCode).map { GeoRuleSetRef(GeoKind.SITE, it) })
                                addAll(rule.ips.mapNotNull(SingboxConfigBuilder::extractGeoipCode).filterNot { it.equals("private", ignoreCase = true) }.map { GeoRuleSetRef(GeoKind.IP, it) })
                            }
                        } + profile.routingProfile.userRules.mapNotNull { userRule ->
                            when (userRule.type) {
                                RoutingUserRuleType.DOMAIN ->
                                    SingboxConfigBuilder.extractGeositeCode(userRule.value)?.let { GeoRuleSetRef(GeoKind.SITE, it) }

                                RoutingUserRuleType.IP ->
                                    SingboxConfigBuilder.extractGeoipCode(userRule.value)
                                        ?.takeUnless { it.equals("private", ignoreCase = true) }
                                        ?.let { GeoRuleSetRef(GeoKind.IP, it) }
                            }
                        }
                    ).distinct()
                }
                if (ruleSets.isNotEmpty()) {
                    // The directory is required only when at least one rule set is referenced.
                    // Trailing slashes are trimmed before the file name is joined with a single
                    // slash, so "/data/geo/" and "/data/geo" give the same path.
                    val geoDirectory = profile.geoRuleSetDirectory
                        ?.trimEnd('/')
                        ?.takeIf { it.isNotBlank() }
                        ?: throw IllegalStateException("Geo rule-set directory is required for geosite/geoip routing rules.")
                    // Each referenced set is declared as a local file in source format, with its
                    // tag and file name derived from its kind and code.
                    route.putBlock("rule_set") {
                        ruleSets.forEach { entry ->
                            add(
                                buildJsonObject {
                                    putString("type", "local")
                                    putString("tag", geoRuleSetTag(entry.kind, entry.code))
                                    putString("format", "source")
                                    putString("path", "$geoDirectory/${geoRuleSetFileName(entry.kind, entry.code)}")
                                },
                            )
                        }
                    }
                }
                // The rules array is written last, after final and rule_set, by a section-3 writer
                // on the same profile.
                route.putBlock("rules", ConfigSectionWriter(profile, 3))
            }

            else -> {
                // Rules are appended in a fixed order: sniff, the two DNS hijacks, control-plane
                // hosts, ad-direct suffixes, captive portal hosts and private IPs, then template
                // rules and user rules in RULES mode only.
                val rules = input as JsonArrayBuilder
                rules.add(buildJsonObject { putString("action", "sniff") })
                rules.add(
                    buildJsonObject {
                        // DNS is hijacked by destination port 53 over UDP or TCP here, and by the
                        // detected dns protocol on any port in the next rule.
                        put("network", buildJsonArray { add(JsonPrimitive("udp")); add(JsonPrimitive("tcp")) })
                        put("port", JsonPrimitive(53))
                        putString("action", "hijack-dns")
                    },
                )
                rules.add(
                    buildJsonObject {
                        putString("protocol", "dns")
                        putString("action", "hijack-dns")
                    },
                )
                // Control-plane hosts go through the proxy only when forceControlPlaneThroughProxy
                // is set, and direct otherwise.
                val controlPlaneTarget = if (profile.forceControlPlaneThroughProxy) "proxy" else "direct"
                // Hosts are taken from the fixed URLs, and entries that fail to parse or yield no
                // non-blank host are dropped. The optional controlPlaneProxyHost is added trimmed
                // and lowercased. distinct() collapses the repeated api URL, and an extra host
                // equal to one of these, into a single rule each.
                rules.addAll(
                    listOf(
                        "https://api.service.example",
                        "",
                        "https://api.service.example",
                        "https://api-backup.service.example",
                        "https://cdn.service.example",
                        "",
                    )
                        .mapNotNull { value -> runCatching { URI(value).host }.getOrNull()?.takeIf(String::isNotBlank) }
                        .plus(profile.controlPlaneProxyHost?.trim()?.lowercase()?.takeIf(String::isNotBlank))
                        .filterNotNull()
                        .distinct()
                        .map { domain ->
                            buildJsonObject {
                                put("domain", buildJsonArray { add(JsonPrimitive(domain)) })
                                putString("outbound", controlPlaneTarget)
                            }
                        },
                )
                // All ad-direct domains share one suffix-match rule, and the rule is omitted when
                // the list is empty.
                if (profile.adDirectDomains.isNotEmpty()) {
                    rules.add(
                        buildJsonObject {
                            put("domain_suffix", buildJsonArray { profile.adDirectDomains.forEach { add(JsonPrimitive(it)) } })
                            putString("outbound", "direct")
                        },
                    )
                }
                // Each captive portal host gets its own exact-domain rule sending it through the
                // proxy.
                rules.addAll(
                    SingboxConfigBuilder.captivePortalHosts.map { domain ->
                        buildJsonObject {
                            put("domain", buildJsonArray { add(JsonPrimitive(domain)) })
                            putString("outbound", "proxy")
                        }
                    },
                )
                // Private addresses go direct. This rule sits after the host rules above and
                // before any template or user rule.
                rules.add(
                    buildJsonObject {
                        putBoolean("ip_is_private", true)
                        putString("outbound", "direct")
                    },
                )
                // Other modes add no routing rules of their own and rely on the final outbound set
                // in section 2.
                if (profile.routingProfile.mode == RoutingMode.RULES) {
                    profile.routingTemplate?.rules.orEmpty().forEach { rule ->
                        val templateDomains = rule.domains.filterNot { it.startsWith("geosite:", true) }
                        val templateIps = rule.ips.filterNot { it.startsWith("geoip:", true) }
                        val geoSiteCodes = rule.domains.mapNotNull(SingboxConfigBuilder::extractGeositeCode)
                        val geoIpCodes = rule.ips.mapNotNull(SingboxConfigBuilder::extractGeoipCode)
                        // The network is passed only when it is non-blank; an empty or blank value
                        // becomes null.
                        rules.addAll(
                            SingboxConfigBuilder.buildRouteRules(
                                domains = templateDomains,
                                ips = templateIps,
                                geositeCodes = geoSiteCodes,
                                geoipCodes = geoIpCodes,
                                port = rule.port,
                                network = rule.network?.takeIf { it.isNotEmpty() && it.isNotBlank() },
                                outbound = when (rule.outbound) {
                                    RoutingOutbound.PROXY -> "proxy"
                                    RoutingOutbound.DIRECT -> "direct"
                                    RoutingOutbound.BLOCK -> "block"
                                },
                            ),
                        )
                    }
                    profile.routingProfile.userRules.forEach { rule ->
                        val outbound = when (rule.outbound) {
                            app.model.RoutingUserOutbound.PROXY -> "proxy"
                            app.model.RoutingUserOutbound.DIRECT -> "direct"
                        }
                        when (rule.type) {
                            // A value starting with geosite: is passed only as a code, and any
                            // other value only as a literal domain. So "example.org" gives domains
                            // [example.org], while a geosite: value gives an empty domain list and
                            // whatever code extractGeositeCode returns.
                            RoutingUserRuleType.DOMAIN -> rules.addAll(SingboxConfigBuilder.buildRouteRules(domains = buildList { when { rule.value.startsWith("geosite:", true) -> addAll(emptyList()); else -> add(rule.value) } }, ips = emptyList(), geositeCodes = listOfNotNull(SingboxConfigBuilder.extractGeositeCode(rule.value)), geoipCodes = emptyList(), port = null, network = null, outbound = outbound))
                            // This follows the same split as the domain case: a geoip: value goes
                            // only through extractGeoipCode, and any other value becomes the
                            // single literal IP entry.
                            RoutingUserRuleType.IP -> rules.addAll(SingboxConfigBuilder.buildRouteRules(domains = emptyList(), ips = buildList { when { rule.value.startsWith("geoip:", true) -> addAll(emptyList()); else -> add(rule.value) } }, geositeCodes = emptyList(), geoipCodes = listOfNotNull(SingboxConfigBuilder.extractGeoipCode(rule.value)), port = null, network = null, outbound = outbound))
                        }
                    }
                }
            }
        }
    }
}
