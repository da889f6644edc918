package com.elteto.app

import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingRule
import com.elteto.core.model.SessionState

/**
 * Immutable routing-relevant input for a single build.
 */
internal data class RoutingStateSnapshot(
    val sessionState: SessionState,
    val appLanguage: AppLanguage,
    val routingEnabled: Boolean,
    val routingMode: RoutingMode,
    val selectedRoutingTemplateId: String?,
    val routingUserRules: List<RoutingRule>
)
