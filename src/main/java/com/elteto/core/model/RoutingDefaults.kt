package com.elteto.core.model

/**
 * Default-template identity for routing: a built-in default template
 * and helpers that resolve the effective template of a profile.
 */
object RoutingDefaults {
    /**
     * Stable identifier for the default Mainland-China template.
     */
    const val TEMPLATE_ID: String = "bypass-cn"

    /**
     * Built-in template: Mainland China domains and IPs (plus private
     * IPs) go direct, everything else goes through the proxy.
     */
    val builtinChinaDirectTemplate: RoutingTemplate = RoutingTemplate(
        id = TEMPLATE_ID,
        name = "China Direct",
        description = "Mainland China sites connect directly; everything else goes through the VPN.",
        rules = listOf(
            RoutingTemplateRule(
                outbound = RoutingTemplateOutbound.DIRECT,
                domains = listOf("geosite:cn"),
            ),
            RoutingTemplateRule(
                outbound = RoutingTemplateOutbound.DIRECT,
                ips = listOf("geoip:cn", "geoip:private"),
            ),
        ),
        defaultOutbound = RoutingTemplateOutbound.PROXY,
        displayHidden = true,
        builtin = true,
    )

    /**
     * Whether [other] resolves to the same state as `this`.
     *
     * Modes other than [RoutingMode.RULES] are compared by mode only.
     *
     * Rules mode equivalence requires the *effective* selected template
     * (raw `selectedTemplateId`, or [TEMPLATE_ID] when null or blank)
     * plus the `userRules` list to match.
     */
    fun RoutingProfile.isEquivalentTo(other: RoutingProfile): Boolean {
        if (mode != other.mode) return false
        // Outside rules mode, differing templates or user rules are ignored.
        if (mode != RoutingMode.RULES) return true
        // A null id, a blank id and TEMPLATE_ID all resolve to the same template. "  " therefore
        // equals "bypass-cn".
        val aTemplate = withEffectiveTemplate().selectedTemplateId
        val bTemplate = other.withEffectiveTemplate().selectedTemplateId
        // The user rules are compared with ==.
        return aTemplate == bTemplate && userRules == other.userRules
    }

    /**
     * For a [RoutingMode.RULES] profile whose `selectedTemplateId` is
     * null or blank, returns a copy selecting [TEMPLATE_ID]. Other
     * profiles are returned unchanged.
     */
    fun RoutingProfile.withEffectiveTemplate(): RoutingProfile {
        if (mode != RoutingMode.RULES) return this
        // Blank includes whitespace-only ids, which are replaced too.
        if (!selectedTemplateId.isNullOrBlank()) return this
        return copy(selectedTemplateId = TEMPLATE_ID)
    }
}
