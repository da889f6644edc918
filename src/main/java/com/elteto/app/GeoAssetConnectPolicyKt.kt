/*
 * Scans a routing profile and optional template for geosite: and geoip: tokens, matched
 * case-insensitively. The result decides whether geo assets are required and which rule-set files
 * are needed. Outside RULES mode nothing is required: the policy allows degraded fallback and the
 * list is empty.
 */
@file:JvmName("GeoAssetConnectPolicyKt")

package com.elteto.app

import com.elteto.core.model.GeoRuleSetRef
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingTemplate
import com.elteto.core.model.RuleType

fun deriveGeoAssetConnectPolicy(
    routingProfile: RoutingProfile,
    routingTemplate: RoutingTemplate?,
): GeoAssetConnectPolicy {
    if (routingProfile.mode != RoutingMode.RULES) {
        return GeoAssetConnectPolicy(
            requiresReady = false,
            allowsDegradedFallback = true,
        )
    }

    // A user rule counts only when its prefix fits its type, so a DOMAIN rule holding geoip:cn
    // does not. Any template domain or ip entry with the matching prefix also makes assets
    // required.
    val requiresReady = routingProfile.userRules.any {
        when (it.type) {
            RuleType.DOMAIN -> it.value.isGeoSiteToken()
            RuleType.IP -> it.value.isGeoIpToken()
        }
    } || routingTemplate?.rules.orEmpty().any { rule ->
        rule.domains.any(String::isGeoSiteToken) || rule.ips.any(String::isGeoIpToken)
    }

    return GeoAssetConnectPolicy(
        requiresReady = requiresReady,
        allowsDegradedFallback = !requiresReady,
    )
}

private fun String.isGeoSiteToken(): Boolean =
    startsWith("geosite:", ignoreCase = true)

private fun String.isGeoIpToken(): Boolean =
    startsWith("geoip:", ignoreCase = true)

/** Geo rule sets referenced by template and user rules, deduplicated by file name. */
fun requiredGeoRuleSets(
    routingProfile: RoutingProfile,
    routingTemplate: RoutingTemplate?,
): List<GeoRuleSetRef> {
    if (routingProfile.mode != RoutingMode.RULES) {
        return emptyList()
    }

    val tokens = buildList {
        for (rule in routingTemplate?.rules.orEmpty()) {
            addAll(rule.domains)
            addAll(rule.ips)
        }
        for (rule in routingProfile.userRules) {
            add(rule.value)
        }
    }

    // Tokens that parse rejects are dropped, and the first ref per file name is kept, so template
    // entries win over user rules.
    return tokens
        .mapNotNull { GeoRuleSetRef.parse(it) }
        .distinctBy { it.fileName }
}
