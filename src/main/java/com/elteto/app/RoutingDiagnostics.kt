/*
 * Flattens a routing profile, its template and the last reload outcome into a string-keyed map of
 * diagnostic fields, lowercasing enum names so values read as plain strings.
 */
package com.elteto.app

import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingTemplate
import com.elteto.core.model.RoutingTemplateOutbound

fun routingStateFields(
    profile: RoutingProfile,
    template: RoutingTemplate?,
    routingEnabled: Boolean,
    geoReady: Boolean,
    geoUpdatedAtMillis: Long? = null,
    lastReload: RoutingReloadRecord?,
    trigger: String,
    pendingReason: String? = null,
): Map<String, Any?> {
    val isRules = profile.mode == RoutingMode.RULES
    // Rules are counted only in RULES mode as template rules plus user rules, so 5 template and 2
    // user rules give 7; a null template adds 0.
    val ruleCount = if (isRules) {
        (template?.rules?.size ?: 0) + profile.userRules.size
    } else {
        0
    }
    val defaultOutbound = when (profile.mode) {
        // A null template falls back to PROXY, giving "proxy".
        RoutingMode.RULES -> (template?.defaultOutbound ?: RoutingTemplateOutbound.PROXY).name.lowercase()
        RoutingMode.GLOBAL -> "proxy"
        RoutingMode.DIRECT -> "direct"
    }
    // A null record yields "none", which keeps "never reloaded" apart from "failed".
    val reconnect = when {
        lastReload?.ok == true -> "ok"
        lastReload?.ok == false -> "failed"
        else -> "none"
    }
    return mapOf(
        "mode" to profile.mode.name.lowercase(),
        "template_id" to if (isRules) profile.selectedTemplateId else null,
        "rule_count" to ruleCount,
        "default_outbound" to defaultOutbound,
        "geo_ready" to geoReady,
        "geo_updated_at" to geoUpdatedAtMillis,
        "last_reconnect" to reconnect,
        "last_reconnect_reason" to lastReload?.reason,
        "last_reconnect_at" to lastReload?.atMillis,
        "sniffing" to true,
        "routing_enabled" to routingEnabled,
        "trigger" to trigger,
        "pending_reason" to pendingReason,
    )
}
