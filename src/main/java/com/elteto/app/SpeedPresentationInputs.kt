package com.elteto.app

import com.elteto.core.model.SpeedTestResult

/**
 * Same preference fields as SpeedInputs but without servers, selection or VPN state.
 */
internal data class SpeedPresentationInputs(
    val history: List<SpeedTestResult>,
    val preferredProtocol: String,
    val dnsProtectionEnabled: Boolean,
    val speedTestEnabled: Boolean,
    val networkTypeLabel: String
)
