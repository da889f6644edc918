/*
 * Builds a RoutingProfile from mode, template and rules, then returns the result of
 * withEffectiveTemplate, resolved within the RoutingDefaults scope, instead of the raw profile.
 */
package com.elteto.core.storage

import com.elteto.core.model.RoutingDefaults
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingRule

internal fun routingProfile(
    mode: RoutingMode,
    template: String,
    rules: List<RoutingRule>
): RoutingProfile = with(RoutingDefaults) {
    RoutingProfile(
        mode,
        template,
        rules
    ).withEffectiveTemplate()
}
