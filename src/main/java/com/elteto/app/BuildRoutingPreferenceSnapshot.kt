/*
 * Packs templates, preferred protocol and kill switch flag into a RoutingPreferenceSnapshot as
 * given; gating on routingEnabled happens later in buildAccountUiState.
 */
package com.elteto.app

import com.elteto.core.model.RoutingTemplate

internal fun buildRoutingPreferenceSnapshot(
    routingTemplates: List<RoutingTemplate>,
    preferredProtocol: String,
    killSwitchEnabled: Boolean,
): RoutingPreferenceSnapshot =
    RoutingPreferenceSnapshot(
        routingTemplates = routingTemplates,
        preferredProtocol = preferredProtocol,
        killSwitchEnabled = killSwitchEnabled,
    )
