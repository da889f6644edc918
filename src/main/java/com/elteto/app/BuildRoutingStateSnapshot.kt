/*
 * Builds a RoutingStateSnapshot from session, stored language and routing profile, masking the
 * profile's mode, template and rules whenever routing is disabled.
 */
package com.elteto.app

import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.SessionState

/**
 * appLanguage may be null; it is passed as is to AppLanguage.fromStorageValue, which decides the
 * resulting language.
 */
internal fun buildRoutingStateSnapshot(
    sessionState: SessionState,
    appLanguage: String?,
    routingProfile: RoutingProfile,
    routingEnabled: Boolean,
): RoutingStateSnapshot =
    RoutingStateSnapshot(
        sessionState = sessionState,
        appLanguage = AppLanguage.fromStorageValue(appLanguage),
        routingEnabled = routingEnabled,
        // A disabled selector is shown as global mode with no template or rules.
        routingMode = if (routingEnabled) routingProfile.mode else RoutingMode.GLOBAL,
        selectedRoutingTemplateId = if (routingEnabled) routingProfile.selectedTemplateId else null,
        routingUserRules = if (routingEnabled) routingProfile.userRules else emptyList(),
    )
