/*
 * Bundles routing templates with protocol and kill-switch preferences into one immutable value.
 */
package com.elteto.app

import com.elteto.core.model.RoutingTemplate

internal data class RoutingPreferenceSnapshot(
    val routingTemplates: List<RoutingTemplate>,
    val preferredProtocol: String,
    val killSwitchEnabled: Boolean,
)
