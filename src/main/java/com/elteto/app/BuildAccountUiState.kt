/*
 * Combines a routing snapshot and a routing preference snapshot into one AccountUiState, taking
 * protocol, kill switch and templates from preferences and the rest from routing.
 */
package com.elteto.app

/**
 * With routing disabled, even a non-empty template list from preferences yields an empty list.
 */
internal fun buildAccountUiState(
    routingState: RoutingStateSnapshot,
    routingPreferenceState: RoutingPreferenceSnapshot,
): AccountUiState =
    AccountUiState(
        sessionState = routingState.sessionState,
        appLanguage = routingState.appLanguage,
        routingEnabled = routingState.routingEnabled,
        routingMode = routingState.routingMode,
        selectedRoutingTemplateId = routingState.selectedRoutingTemplateId,
        // Templates are only exposed while routing is enabled.
        routingTemplates = if (routingState.routingEnabled) routingPreferenceState.routingTemplates else emptyList(),
        routingUserRules = routingState.routingUserRules,
        preferredProtocol = routingPreferenceState.preferredProtocol,
        killSwitchEnabled = routingPreferenceState.killSwitchEnabled,
    )
