/*
 * Builds the final VPN node config by copying a base config with the given routing profile,
 * template, rule-set directory and ad domains, and by cleaning up its DNS setting.
 */
package com.elteto.app

import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingTemplate
import com.elteto.core.model.VpnNodeConfig

object VpnConnectionConfigResolver {
    private const val UNSAFE_DIRECT_DNS = "local"

    fun resolve(
        baseConfig: VpnNodeConfig,
        routingProfile: RoutingProfile,
        routingTemplate: RoutingTemplate?,
        geoRuleSetDirectory: String? = null,
        dnsProtectionEnabled: Boolean,
        adDirectDomains: List<String> = emptyList(),
    ): VpnNodeConfig =
        baseConfig.copy(
            // A custom DNS is only kept when protection is on and it is not the direct "local" resolver.
            dns = if (dnsProtectionEnabled) {
                baseConfig.dns?.takeIf { raw ->
                    raw.isNotBlank() && !raw.trim().equals(UNSAFE_DIRECT_DNS, true)
                }
            } else {
                null
            },
            routingProfile = routingProfile,
            routingTemplate = routingTemplate,
            geoRuleSetDirectory = geoRuleSetDirectory,
            adDirectDomains = adDirectDomains,
        )
}
