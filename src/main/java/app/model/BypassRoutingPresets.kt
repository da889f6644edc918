/*
 * Holds the built-in rules-mode routing template and compares routing profiles, treating a blank
 * selected template id as this template's id so an unset choice and an explicit one compare equal.
 */
package app.model

object BypassRoutingPresets {
    val DEFAULT_PROFILE =
        RoutingTemplate(
            id = "bypass-cn",
            name = "China Direct",
            description = "Mainland China sites connect directly; everything else goes through the VPN.",
            rules = listOf(
                RoutingTemplateRule(domains = listOf("geosite:cn")),
                RoutingTemplateRule(ips = listOf("geoip:cn", "geoip:private")),
            ),
            defaultOutbound = OutboundType.PROXY,
            recommended = true,
        )

    /**
     * Outside RULES mode only the modes are compared, so differing user rules or template ids
     * still give true.
     */
    fun sameRouting(left: RoutingProfile, right: RoutingProfile): Boolean {
        if (left.mode != right.mode) return false
        return when (left.mode) {
            RoutingMode.RULES -> {
                val leftNormalized = normalizeBypass(left)
                val rightNormalized = normalizeBypass(right)
                leftNormalized.selectedTemplateId == rightNormalized.selectedTemplateId &&
                    left.userRules == right.userRules
            }
            else -> true
        }
    }

    /**
     * Profiles not in RULES mode, or with a non-blank id, come back unchanged.
     */
    fun normalizeBypass(profile: RoutingProfile): RoutingProfile =
        if (profile.mode == RoutingMode.RULES && profile.selectedTemplateId.isNullOrBlank()) {
            profile.copy(selectedTemplateId = DEFAULT_PROFILE.id)
        } else {
            profile
        }
}
