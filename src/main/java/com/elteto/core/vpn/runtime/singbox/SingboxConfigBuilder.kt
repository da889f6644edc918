/*
 * Turns a VpnNodeConfig into a pretty-printed sing-box JSON configuration string. build checks the
 * protocol, then json assembles the log, dns, inbounds, outbounds and route sections. The DNS
 * layout depends on whether fake-IP DNS is needed, which is RULES mode with no usable custom DNS
 * address. One primary outbound tagged "proxy" is built per protocol, next to fixed "direct" and
 * "block" outbounds, and every route rule and DNS detour points at one of those three tags. Geo
 * tokens in template and user rules become rule-set tags in geoMatchRules, and requiredGeoRuleSets
 * gathers the same codes so each referenced tag gets a local rule_set entry.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.GeoRuleSetKind
import com.elteto.core.model.GeoRuleSetRef
import com.elteto.core.model.ProtocolType
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.RoutingTemplateOutbound
import com.elteto.core.model.RoutingTemplateRule
import com.elteto.core.model.RuleAction
import com.elteto.core.model.RuleType
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.network.EltetoEnvironment
import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Holds no mutable state: every call of build derives the whole document from its VpnNodeConfig
 * argument and the constants below.
 */
object SingboxConfigBuilder {
    /**
     * Used as the address of direct DNS servers. It is also the value isDirectDnsAddress matches,
     * case-insensitively, to mean "use the system resolver".
     */
    private const val DEFAULT_DIRECT_DNS = "local"

    private const val DEFAULT_BOOTSTRAP_DNS = "local"

    /**
     * Default remote DNS when the config gives no usable DNS. Its host holds no letters, so
     * addressResolverTagOrNull returns null and no bootstrap server is added for it.
     */
    private const val DEFAULT_SECURE_REMOTE_DNS = "https://1.1.1.1/dns-query"

    private const val DEFAULT_FAKEIP_INET4_RANGE = ""

    private const val DEFAULT_FAKEIP_INET6_RANGE = ""

    /**
     * The DNS server tags below are referenced by name from DNS rules, from address_resolver and
     * from the VLESS domain_resolver, so a renamed tag must change everywhere together.
     */
    private const val DNS_FAKEIP_TAG = "dns-fakeip"

    private const val DNS_DIRECT_TAG = "dns-direct"

    private const val DNS_BOOTSTRAP_TAG = "dns-bootstrap"

    /**
     * Geo IP code that never gets a rule-set file; geoMatchRules turns it into an ip_is_private
     * rule instead.
     */
    private const val GEOIP_PRIVATE = "private"

    /**
     * Each entry becomes an exact-domain rule forced through "proxy". These rules sit ahead of the
     * user and template rules, so those rules cannot send them direct.
     */
    private val REACHABILITY_PROBE_DOMAINS = listOf(
        "connectivitycheck.gstatic.com",
        "",
        "cloudflare.com"
    )

    /**
     * Shared, immutable Json instance; prettyPrint only affects whitespace in the output string.
     */
    private val encoder = Json { prettyPrint = true }

    /**
     * Throws IllegalArgumentException for any other protocol. json can also throw
     * IllegalStateException for a missing required credential or a missing geo rule-set directory.
     */
    fun build(config: VpnNodeConfig, debug: Boolean = false): String {
        require(
            config.protocolType == ProtocolType.VLESS ||
                config.protocolType == ProtocolType.WIREGUARD ||
                config.protocolType == ProtocolType.HYSTERIA2
        ) {
            "Only VLESS + WireGuard + Hysteria2 are supported in the current Android runtime."
        }
        return encoder.encodeToString(JsonObject.serializer(), json(config, debug))
    }

    /**
     * The sections are written in a fixed order: log, dns, inbounds, outbounds, route. Values
     * computed up front are shared between the DNS section and the VLESS outbound.
     */
    private fun json(config: VpnNodeConfig, debug: Boolean): JsonObject {
        // A custom DNS is kept only when it is non-blank and does not name "local" after trimming.
        // Example: dns = "LOCAL" gives null, so the default secure DNS goes through the proxy and
        // the direct server stays "local". A plain custom address is used for both the remote and
        // the direct server.
        val preferredDns = config.dns
            ?.takeIf { it.isNotBlank() && !isDirectDnsAddress(it.trim()) }
        // With the filter above, this is true only in RULES mode when no custom DNS survived.
        val useFakeIpDefaultDns = requiresFakeIpDns(config, preferredDns)
        val primaryDns = preferredDns?.let(::toPrimaryDnsServer) ?: defaultPrimaryDnsServer()
        // When a custom DNS is set, the same address also serves direct lookups, sent through the
        // "direct" outbound rather than the proxy.
        val directDns = preferredDns?.let(::asSingboxDirectDnsAddress) ?: DEFAULT_DIRECT_DNS
        return buildJsonObject {
            put("log", buildJsonObject { put("level", logLevel(debug)) })
            put(
                "dns",
                buildJsonObject {
                    // Fake-IP layout: remote, direct and fake-IP servers, plus an optional
                    // bootstrap server. One rule sends the listed query types to fake-IP; all
                    // other queries fall to final.
                    if (useFakeIpDefaultDns) {
                        putJsonArray("servers") {
                            add(
                                buildLegacyDnsServer(
                                    tag = "dns-remote",
                                    address = primaryDns.address,
                                    detour = primaryDns.detour,
                                    addressResolver = primaryDns.addressResolver
                                )
                            )
                            add(
                                buildLegacyDnsServer(
                                    tag = DNS_DIRECT_TAG,
                                    address = directDns,
                                    detour = "direct"
                                )
                            )
                            add(buildFakeIpDnsServer(tag = DNS_FAKEIP_TAG))
                            // The bootstrap server exists only when the primary server references
                            // it through address_resolver, so the tag never dangles and is never
                            // added unused.
                            primaryDns.addressResolver?.let {
                                add(
                                    buildLegacyDnsServer(
                                        tag = DNS_BOOTSTRAP_TAG,
                                        address = DEFAULT_BOOTSTRAP_DNS,
                                        detour = "direct"
                                    )
                                )
                            }
                        }
                        // The only DNS rule. Query types not in the list bypass it and reach the
                        // "dns-remote" final server.
                        putJsonArray("rules") {
                            add(
                                buildDnsRouteRule(
                                    server = DNS_FAKEIP_TAG,
                                    queryTypes = listOf("", "AAAA")
                                )
                            )
                        }
                        put("final", "dns-remote")
                        // Lets sing-box map fake addresses back to domain names for the later
                        // domain-based route rules.
                        put("reverse_mapping", true)
                        // The ipv4_only strategy matches the domain_strategy the VLESS outbound
                        // sets in fake-IP mode, so lookups and outbound resolution agree on the
                        // address family.
                        put("strategy", "ipv4_only")
                        put(
                            "fakeip",
                            buildJsonObject {
                                put("enabled", true)
                                put("inet4_range", DEFAULT_FAKEIP_INET4_RANGE)
                                put("inet6_range", DEFAULT_FAKEIP_INET6_RANGE)
                            }
                        )
                    } else {
                        // Non-fake-IP layout: the same remote, direct and optional bootstrap
                        // servers, with no DNS rules, so every query goes to "dns-remote".
                        putJsonArray("servers") {
                            add(
                                buildLegacyDnsServer(
                                    tag = "dns-remote",
                                    address = primaryDns.address,
                                    detour = primaryDns.detour,
                                    addressResolver = primaryDns.addressResolver
                                )
                            )
                            add(
                                buildLegacyDnsServer(
                                    tag = DNS_DIRECT_TAG,
                                    address = directDns,
                                    detour = "direct"
                                )
                            )
                            primaryDns.addressResolver?.let {
                                add(
                                    buildLegacyDnsServer(
                                        tag = DNS_BOOTSTRAP_TAG,
                                        address = DEFAULT_BOOTSTRAP_DNS,
                                        detour = "direct"
                                    )
                                )
                            }
                        }
                        put("final", "dns-remote")
                    }
                }
            )
            // Holds a single inbound using the gvisor stack, with auto_route and strict_route on
            // and two address entries.
            putJsonArray("inbounds") {
                add(
                    buildJsonObject {
                        put("type", "")
                        put("tag", "")
                        put("interface_name", "")
                        put("", 1400)
                        put("auto_route", true)
                        put("strict_route", true)
                        put("stack", "gvisor")
                        putJsonArray("address") {
                            add(JsonPrimitive(""))
                            add(JsonPrimitive(""))
                        }
                    }
                )
            }
            // Holds one outbound each for the "proxy", "direct" and "block" tags. Route finals,
            // rule outbounds and DNS detours only ever name these three tags.
            putJsonArray("outbounds") {
                add(config.toPrimaryOutbound(useFakeIpDefaultDns))
                add(buildJsonObject { put("type", "direct"); put("tag", "direct") })
                add(buildJsonObject { put("type", "block"); put("tag", "block") })
            }
            put(
                "route",
                buildJsonObject {
                    // Traffic that matches no rule goes to the target chosen per routing mode by
                    // routeFinalOutbound.
                    put("final", config.routeFinalOutbound())
                    put("auto_detect_interface", true)
                    put("override_android_vpn", true)
                    // Non-empty only in RULES mode when some rule uses a geo token. In that case
                    // the directory must be non-blank, or error throws IllegalStateException and
                    // no config is produced.
                    val geoRuleSets = requiredGeoRuleSets(config)
                    if (geoRuleSets.isNotEmpty()) {
                        val geoDirectory = config.geoRuleSetDirectory
                            ?.trimEnd(*charArrayOf())
                            ?.takeIf { it.isNotBlank() }
                            ?: error("Geo rule-set directory is required for geosite/geoip routing rules.")
                        putJsonArray("rule_set") {
                            geoRuleSets.forEach { geoRuleSet ->
                                add(
                                    buildJsonObject {
                                        put("type", "local")
                                        put("tag", geoRuleSet.tag)
                                        put("format", "binary")
                                        // Each rule set is a local binary file under the
                                        // configured directory, named by GeoRuleSetRef.fileName,
                                        // with the tag that geoMatchRules places in matching
                                        // rules.
                                        put("path", "$geoDirectory/${geoRuleSet.fileName}")
                                    }
                                )
                            }
                        }
                    }
                    // Route rules are matched in list order, so this sequence sets priority: sniff
                    // first, so later rules can see sniffed domains, then DNS hijack,
                    // control-plane hosts, ad-direct domains, probe domains, private IPs, and
                    // finally the template and user rules.
                    putJsonArray("rules") {
                        add(
                            buildJsonObject {
                                put("action", "sniff")
                            }
                        )
                        // Any UDP or TCP traffic to port 53 is handed to sing-box's own DNS
                        // instead of being routed.
                        add(
                            buildJsonObject {
                                putJsonArray("network") {
                                    add(JsonPrimitive("udp"))
                                    add(JsonPrimitive("tcp"))
                                }
                                put("port", 53)
                                put("action", "hijack-dns")
                            }
                        )
                        // Also catches DNS that the sniff step detects on ports other than 53.
                        add(
                            buildJsonObject {
                                put("protocol", "dns")
                                put("action", "hijack-dns")
                            }
                        )
                        // Control-plane hosts normally skip the tunnel. The flag forces them
                        // through the proxy instead.
                        val apiBypassOutbound = if (config.forceControlPlaneThroughProxy) {
                            "proxy"
                        } else {
                            "direct"
                        }
                        // One exact-domain rule per control-plane host, placed before the user
                        // rules so the user rules cannot override it.
                        addAll(
                            controlPlaneDomains(config.controlPlaneProxyHost).map { domain ->
                                buildJsonObject {
                                    putJsonArray("domain") {
                                        add(JsonPrimitive(domain))
                                    }
                                    put("outbound", apiBypassOutbound)
                                }
                            }
                        )
                        // All ad-direct suffixes share one rule. The rule is left out entirely
                        // when the list is empty.
                        if (config.adDirectDomains.isNotEmpty()) {
                            add(
                                buildJsonObject {
                                    putJsonArray("domain_suffix") {
                                        config.adDirectDomains.forEach { domain ->
                                            add(JsonPrimitive(domain))
                                        }
                                    }
                                    put("outbound", "direct")
                                }
                            )
                        }
                        addAll(
                            REACHABILITY_PROBE_DOMAINS.map { domain ->
                                buildJsonObject {
                                    putJsonArray("domain") {
                                        add(JsonPrimitive(domain))
                                    }
                                    put("outbound", "proxy")
                                }
                            }
                        )
                        // Private destinations always go direct, and this rule comes before any
                        // user rule that might target them.
                        add(
                            buildJsonObject {
                                put("ip_is_private", true)
                                put("outbound", "direct")
                            }
                        )
                        // In DIRECT and GLOBAL modes only the fixed rules above apply, plus the
                        // final outbound. Template rules come before user rules, so on overlap the
                        // template wins.
                        if (config.routingProfile.mode == RoutingMode.RULES) {
                            config.routingTemplate?.rules.orEmpty().forEach { templateRule ->
                                addAll(templateRule.toRouteRules())
                            }
                            config.routingProfile.userRules.forEach { userRule ->
                                addAll(userRule.toRouteRules())
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * build's require has already limited protocolType to these three values before this dispatch
     * runs.
     */
    private fun VpnNodeConfig.toPrimaryOutbound(useFakeIpDefaultDns: Boolean): JsonObject {
        return when (protocolType) {
            ProtocolType.VLESS -> buildVlessOutbound(useFakeIpDefaultDns)
            ProtocolType.WIREGUARD -> buildWireGuardOutbound()
            ProtocolType.HYSTERIA2 -> buildHysteria2Outbound()
        }
    }

    /**
     * uuid, sni, publicKey and shortId must each be non-blank, or requiredField throws
     * IllegalStateException before any JSON is built.
     */
    private fun VpnNodeConfig.buildVlessOutbound(useFakeIpDefaultDns: Boolean): JsonObject {
        val userId = requiredField(uuid, "uuid")
        val serverName = requiredField(sni, "")
        val realityPublicKey = requiredField(publicKey, "publicKey")
        val realityShortId = requiredField(shortId, "shortId")
        return buildJsonObject {
            put("type", "vless")
            put("tag", "proxy")
            put("server", host)
            put("server_port", port)
            put("uuid", userId)
            // A host that is already an IPv4 or IPv6 literal needs no lookup. Any other host is
            // resolved through the direct DNS server, so resolving the proxy server does not
            // depend on the tunnel.
            if (requiresDirectDomainResolver(host)) {
                put("domain_resolver", DNS_DIRECT_TAG)
            }
            // flow is written only when it is non-blank; otherwise the key is left out.
            flow?.takeIf { it.isNotBlank() }?.let { put("flow", it) }
            if (useFakeIpDefaultDns) {
                put("domain_strategy", "ipv4_only")
            }
            put(
                "tls",
                buildJsonObject {
                    put("enabled", true)
                    put("server_name", serverName)
                    put(
                        "utls",
                        buildJsonObject {
                            put("enabled", true)
                            put("fingerprint", outboundFingerprint())
                        }
                    )
                    put(
                        "reality",
                        buildJsonObject {
                            put("enabled", true)
                            put("public_key", realityPublicKey)
                            put("short_id", realityShortId)
                        }
                    )
                }
            )
        }
    }

    private fun VpnNodeConfig.buildWireGuardOutbound(): JsonObject {
        // Both keys and address are required. address may hold several comma-separated entries.
        val privateKeyValue = requiredField(privateKey, "privateKey")
        val peerPublicKey = requiredField(publicKey, "publicKey")
        // Entries are trimmed and blanks dropped, then each gets a prefix length. Example: ", ,"
        // passes requiredField but leaves an empty list, which the require below rejects.
        val localAddresses = requiredField(address, "address")
            .split(',')
            .map(String::trim)
            .filter { it.isNotBlank() }
            .map(::normalizeWireGuardAddress)

        require(localAddresses.isNotEmpty()) {
            "WireGuard outbound requires at least one local address."
        }

        return buildJsonObject {
            put("type", "wireguard")
            put("tag", "proxy")
            put("server", host)
            put("server_port", port)
            put("private_key", privateKeyValue)
            put("peer_public_key", peerPublicKey)
            // The preshared key is optional and written only when non-blank.
            presharedKey?.takeIf { it.isNotBlank() }?.let { put("pre_shared_key", it) }
            putJsonArray("local_address") {
                localAddresses.forEach { add(JsonPrimitive(it)) }
            }
        }
    }

    private fun VpnNodeConfig.buildHysteria2Outbound(): JsonObject {
        val auth = requiredField(password, "password")
        // When sni is blank, the TLS server name falls back to the server host.
        val serverName = (sni?.takeIf { it.isNotBlank() } ?: host)
        val obfsType = obfs?.takeIf { it.isNotBlank() }
        val obfsPass = obfsPassword?.takeIf { it.isNotBlank() }

        // An obfs type without a password fails with IllegalArgumentException. A password without
        // a type is ignored.
        require(obfsType == null || obfsPass != null) {
            "Hysteria2 obfs requires obfsPassword."
        }

        return buildJsonObject {
            put("type", "hysteria2")
            put("tag", "proxy")
            put("server", host)
            put("server_port", port)
            put("password", auth)
            put(
                "tls",
                buildJsonObject {
                    put("enabled", true)
                    put("server_name", serverName)
                    // insecure is written only when the config sets it, so a null leaves the
                    // sing-box default.
                    insecure?.let { put("insecure", it) }
                }
            )
            // The obfs object is added only when a type is set. The require above guarantees
            // obfsPass is non-null here.
            obfsType?.let { obfsValue ->
                put(
                    "",
                    buildJsonObject {
                        put("type", obfsValue)
                        put("password", obfsPass)
                    }
                )
            }
        }
    }

    /**
     * A user rule carries one value, which is either a plain entry or a geo token. Example: DOMAIN
     * "geosite:abc" gives no plain domain and the site code "abc", so geoMatchRules emits only a
     * rule_set rule.
     */
    private fun RoutingRule.toRouteRules(): List<JsonObject> {
        return when (type) {
            RuleType.DOMAIN -> {
                val plainDomains = if (isGeoSiteToken(value)) emptyList() else listOf(value)
                val geoSiteCodes = listOfNotNull(geoSiteCodeOrNull(value))
                geoMatchRules(
                    plainDomains = plainDomains,
                    plainIps = emptyList(),
                    geoSiteCodes = geoSiteCodes,
                    geoIpCodes = emptyList(),
                    port = null,
                    network = null,
                    outbound = action.toOutboundTag()
                )
            }
            RuleType.IP -> {
                val plainIps = if (isGeoIpToken(value)) emptyList() else listOf(value)
                val geoIpCodes = listOfNotNull(geoIpCodeOrNull(value))
                geoMatchRules(
                    plainDomains = emptyList(),
                    plainIps = plainIps,
                    geoSiteCodes = emptyList(),
                    geoIpCodes = geoIpCodes,
                    port = null,
                    network = null,
                    outbound = action.toOutboundTag()
                )
            }
        }
    }

    /**
     * A template rule can mix plain and geo entries in both lists and also carries port and
     * network. A blank network is dropped so it is never written.
     */
    private fun RoutingTemplateRule.toRouteRules(): List<JsonObject> {
        val plainDomains = domains.filterNot(::isGeoSiteToken)
        val plainIps = ips.filterNot(::isGeoIpToken)
        val geoSiteCodes = domains.mapNotNull(::geoSiteCodeOrNull)
        val geoIpCodes = ips.mapNotNull(::geoIpCodeOrNull)
        return geoMatchRules(
            plainDomains = plainDomains,
            plainIps = plainIps,
            geoSiteCodes = geoSiteCodes,
            geoIpCodes = geoIpCodes,
            port = port,
            network = network?.takeIf { it.isNotBlank() },
            outbound = outbound.toOutboundTag()
        )
    }

    /**
     * Returns up to three rules that share port, network and outbound: a plain domain/ip_cidr
     * rule, a rule_set rule, and an ip_is_private rule. They are separate entries, so a match on
     * any one of them sends traffic to outbound.
     */
    private fun geoMatchRules(
        plainDomains: List<String>,
        plainIps: List<String>,
        geoSiteCodes: List<String>,
        geoIpCodes: List<String>,
        port: Int?,
        network: String?,
        outbound: String
    ): List<JsonObject> {
        // The private code is matched case-insensitively, so "PRIVATE" also becomes an
        // ip_is_private rule instead of a rule-set tag.
        val hasPrivateGeoIp = geoIpCodes.any { it.equals(GEOIP_PRIVATE, ignoreCase = true) }
        val nonPrivateGeoIpCodes = geoIpCodes.filterNot { it.equals(GEOIP_PRIVATE, ignoreCase = true) }
        // Site tags come before IP tags. requiredGeoRuleSets builds matching GeoRuleSetRef values
        // so each of these tags is declared under route.rule_set.
        val geoRuleSetTags = buildList {
            geoSiteCodes.forEach { add(GeoRuleSetRef(GeoRuleSetKind.SITE, it).tag) }
            nonPrivateGeoIpCodes.forEach { add(GeoRuleSetRef(GeoRuleSetKind.IP, it).tag) }
        }
        val hasRuleSetRules = geoRuleSetTags.isNotEmpty() || hasPrivateGeoIp
        val hasPlainRules = plainDomains.isNotEmpty() || plainIps.isNotEmpty()

        val rules = mutableListOf<JsonObject>()
        // The plain rule is also emitted when there is nothing geo at all. A template rule with
        // only port 443 therefore still yields {port: 443, outbound}.
        if (hasPlainRules || !hasRuleSetRules) {
            rules += buildJsonObject {
                if (plainDomains.isNotEmpty()) {
                    putJsonArray("domain") {
                        plainDomains.forEach { add(JsonPrimitive(it)) }
                    }
                }
                if (plainIps.isNotEmpty()) {
                    putJsonArray("ip_cidr") {
                        plainIps.forEach { add(JsonPrimitive(it)) }
                    }
                }
                port?.let { put("port", it) }
                network?.let { put("network", it) }
                put("outbound", outbound)
            }
        }

        if (geoRuleSetTags.isNotEmpty()) {
            rules += buildJsonObject {
                putJsonArray("rule_set") {
                    geoRuleSetTags.forEach { add(JsonPrimitive(it)) }
                }
                port?.let { put("port", it) }
                network?.let { put("network", it) }
                put("outbound", outbound)
            }
        }

        // "private" has no rule-set file; sing-box matches it with ip_is_private instead.
        if (hasPrivateGeoIp) {
            rules += buildJsonObject {
                put("ip_is_private", true)
                port?.let { put("port", it) }
                network?.let { put("network", it) }
                put("outbound", outbound)
            }
        }

        return rules
    }

    /**
     * Repeats the code extraction done by the toRouteRules functions, so every tag geoMatchRules
     * emits has a rule_set declaration. It returns empty outside RULES mode, matching the rules
     * json emits.
     */
    private fun requiredGeoRuleSets(config: VpnNodeConfig): List<GeoRuleSetRef> {
        if (config.routingProfile.mode != RoutingMode.RULES) {
            return emptyList()
        }

        // The linked set drops repeated GeoRuleSetRef values and keeps first-seen order, so the
        // template's geo sets are listed before the user rules' sets.
        val geoRules = linkedSetOf<GeoRuleSetRef>()
        config.routingTemplate?.rules.orEmpty().forEach { rule ->
            rule.domains.mapNotNull(::geoSiteCodeOrNull).forEach { geoRules += GeoRuleSetRef(GeoRuleSetKind.SITE, it) }
            rule.ips
                .mapNotNull(::geoIpCodeOrNull)
                .filterNot { it.equals(GEOIP_PRIVATE, ignoreCase = true) }
                .forEach { code -> geoRules += GeoRuleSetRef(GeoRuleSetKind.IP, code) }
        }

        config.routingProfile.userRules.forEach { rule ->
            when (rule.type) {
                RuleType.DOMAIN -> geoSiteCodeOrNull(rule.value)?.let {
                    geoRules += GeoRuleSetRef(GeoRuleSetKind.SITE, it)
                }

                RuleType.IP -> geoIpCodeOrNull(rule.value)
                    ?.takeIf { !it.equals(GEOIP_PRIVATE, ignoreCase = true) }
                    ?.let { code -> geoRules += GeoRuleSetRef(GeoRuleSetKind.IP, code) }
            }
        }

        return geoRules.toList()
    }

    /**
     * Local helper that appends each object of a list to the JSON array in order.
     */
    private fun JsonArrayBuilder.addAll(values: List<JsonObject>) {
        values.forEach { add(it) }
    }

    private fun VpnNodeConfig.routeFinalOutbound(): String {
        return when (routingProfile.mode) {
            RoutingMode.DIRECT -> "direct"
            RoutingMode.GLOBAL -> "proxy"
            // In RULES mode a template's default outbound wins; with no template or no default,
            // traffic falls back to "proxy".
            RoutingMode.RULES -> routingTemplate?.defaultOutbound?.toOutboundTag() ?: "proxy"
        }
    }

    private fun requiresFakeIpDns(
        config: VpnNodeConfig,
        preferredDns: String?
    ): Boolean {
        return config.routingProfile.mode == RoutingMode.RULES &&
            (preferredDns == null || isDirectDnsAddress(preferredDns))
    }

    /**
     * User rules can only proxy or go direct. "block" is reachable only through templates.
     */
    private fun RuleAction.toOutboundTag(): String {
        return when (this) {
            RuleAction.PROXY -> "proxy"
            RuleAction.DIRECT -> "direct"
        }
    }

    private fun RoutingTemplateOutbound.toOutboundTag(): String {
        return when (this) {
            RoutingTemplateOutbound.PROXY -> "proxy"
            RoutingTemplateOutbound.DIRECT -> "direct"
            RoutingTemplateOutbound.BLOCK -> "block"
        }
    }

    /**
     * Collects the hosts of every known API base URL, drops any that fail to parse or have no
     * host, appends the trimmed, lowercased runtime host when one is given, and removes exact
     * duplicates.
     */
    private fun controlPlaneDomains(runtimeApiHost: String?): List<String> {
        val knownHosts = listOf(
            hostFromUrl(EltetoEnvironment.DEFAULT_API_BASE_URL),
            hostFromUrl(EltetoEnvironment.TEST_API_BASE_URL),
            hostFromUrl(EltetoEnvironment.RELEASE_API_BASE_URL),
            hostFromUrl(EltetoEnvironment.AZURE_BACKUP_API_BASE_URL),
            hostFromUrl(EltetoEnvironment.CLOUDFRONT_BACKUP_API_BASE_URL),
            hostFromUrl(EltetoEnvironment.TEST_CLOUDFRONT_API_BASE_URL)
        ).mapNotNull { it }

        val resolvedRuntimeHost = runtimeApiHost
            ?.trim()
            ?.lowercase()
            ?.takeIf { it.isNotBlank() }

        return (knownHosts + listOfNotNull(resolvedRuntimeHost)).distinct()
    }

    private fun hostFromUrl(url: String): String? {
        // runCatching turns a malformed URL into null. A URI without an authority also gives a
        // null host, which the result then carries.
        return runCatching { URI(url).host }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * The default DNS goes through the proxy. Its IP-literal host means addressResolver comes out
     * null.
     */
    private fun defaultPrimaryDnsServer(): DnsServerConfig {
        return DnsServerConfig(
            address = DEFAULT_SECURE_REMOTE_DNS,
            detour = "proxy",
            addressResolver = addressResolverTagOrNull(DEFAULT_SECURE_REMOTE_DNS)
        )
    }

    private fun toPrimaryDnsServer(address: String): DnsServerConfig {
        // A "local" address maps to the system resolver sent direct. Any other address goes
        // through the proxy, with a bootstrap resolver when its host is a name.
        if (isDirectDnsAddress(address)) {
            return DnsServerConfig(address = DEFAULT_DIRECT_DNS, detour = "direct")
        }
        return DnsServerConfig(
            address = address,
            detour = "proxy",
            addressResolver = addressResolverTagOrNull(address)
        )
    }

    /**
     * Normalizes "local" in any letter case to DEFAULT_DIRECT_DNS and returns every other address
     * unchanged.
     */
    private fun asSingboxDirectDnsAddress(address: String): String {
        return if (isDirectDnsAddress(address)) DEFAULT_DIRECT_DNS else address
    }

    /**
     * Treats null and blank the same, and the label names the missing field in the
     * IllegalStateException message.
     */
    private fun VpnNodeConfig.requiredField(value: String?, label: String): String {
        return value?.takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Missing required $label for sing-box outbound config.")
    }

    /**
     * A value that already has a prefix is kept as is. Otherwise a value containing ':' is taken
     * as IPv6 and gets /128, and any other value gets /32.
     */
    private fun normalizeWireGuardAddress(rawValue: String): String {
        if (rawValue.contains('/')) {
            return rawValue
        }

        return if (rawValue.contains(':')) {
            "$rawValue/128"
        } else {
            "$rawValue/32"
        }
    }

    // A DNS server URL whose host is a name (not an IP literal) needs the bootstrap resolver.
    private fun addressResolverTagOrNull(address: String): String? {
        // Addresses without a scheme, such as "local" or a bare IP, never get a resolver. Only
        // URL-style addresses have a host that may need resolving.
        if (!address.contains("://")) {
            return null
        }

        val host = runCatching { java.net.URI(address).host }.getOrNull().orEmpty()
        if (host.isBlank()) {
            return null
        }

        // The host must contain a letter and not parse as an IP literal. The default DoH host has
        // no letters, so it returns null.
        return DNS_BOOTSTRAP_TAG.takeIf { host.any(Char::isLetter) && requiresDirectDomainResolver(host) }
    }

    /**
     * internal, so it can be used outside this object within the module; debug builds log at info,
     * others only at warn.
     */
    internal fun logLevel(debug: Boolean): String {
        return if (debug) "info" else "warn"
    }

    /**
     * Exact case-insensitive match with no trimming, so callers that accept padded input trim
     * before calling.
     */
    private fun isDirectDnsAddress(address: String): Boolean {
        return address.equals("local", ignoreCase = true)
    }

    /**
     * Returns false for IP literals. Brackets are stripped first, and any ':' marks IPv6.
     */
    private fun requiresDirectDomainResolver(host: String): Boolean {
        val normalized = host.trim().removePrefix("[").removeSuffix("]")
        if (normalized.contains(':')) {
            return false
        }

        val segments = normalized.split(*charArrayOf())
        // A host counts as IPv4 only if it splits into exactly four segments, each all digits
        // within 0..255. A segment of 256 or an empty segment makes it a name that needs
        // resolving.
        if (segments.size != 4) {
            return true
        }

        return segments.any { segment ->
            segment.isEmpty() || !segment.all(Char::isDigit) || segment.toIntOrNull()?.let { it in 0..255 } != true
        }
    }

    /**
     * Writes the legacy address-based server shape. address_resolver is written only when a
     * resolver tag is given, and detour names the outbound the queries travel through.
     */
    private fun buildLegacyDnsServer(
        tag: String,
        address: String,
        detour: String,
        addressResolver: String? = null
    ): JsonObject {
        return buildJsonObject {
            put("tag", tag)
            put("address", address)
            addressResolver?.let { put("address_resolver", it) }
            put("detour", detour)
        }
    }

    /**
     * A server entry whose address is the fakeip keyword. It has no detour, since its answers are
     * made up locally.
     */
    private fun buildFakeIpDnsServer(tag: String): JsonObject {
        return buildJsonObject {
            put("tag", tag)
            put("address", "fakeip")
        }
    }

    /**
     * The ipv4_only strategy inside the rule keeps fake-IP answers to one family, matching the DNS
     * section's global strategy.
     */
    private fun buildDnsRouteRule(
        server: String,
        queryTypes: List<String>
    ): JsonObject {
        return buildJsonObject {
            putJsonArray("query_type") {
                queryTypes.forEach { add(JsonPrimitive(it)) }
            }
            put("action", "route")
            put("server", server)
            put("strategy", "ipv4_only")
        }
    }

    private fun isGeoSiteToken(value: String): Boolean {
        // The prefix check ignores case, so "GeoSite:abc" counts as a geo token.
        return value.startsWith("geosite:", ignoreCase = true)
    }

    private fun isGeoIpToken(value: String): Boolean {
        return value.startsWith("", ignoreCase = true)
    }

    private fun geoSiteCodeOrNull(value: String): String? {
        if (!isGeoSiteToken(value)) {
            return null
        }
        // Takes everything after the first colon, so "geosite:a:b" yields "a:b". An empty code
        // gives null, and the value then counts as neither plain nor geo.
        return value.substringAfter(":", missingDelimiterValue = "").takeIf {
            it.isNotBlank()
        }
    }

    private fun geoIpCodeOrNull(value: String): String? {
        if (!isGeoIpToken(value)) {
            return null
        }
        // Uses the same extraction as geoSiteCodeOrNull: the text after the first colon, or null
        // when it is blank or the token check fails.
        return value.substringAfter(":", missingDelimiterValue = "").takeIf {
            it.isNotBlank()
        }
    }

    /**
     * addressResolver holds the bootstrap server's tag. json adds that server only when this is
     * non-null.
     */
    private data class DnsServerConfig(
        val address: String,
        val detour: String,
        val addressResolver: String? = null
    )
}
