package com.elteto.app

import com.elteto.core.model.SpeedTestResult

/**
 * File-private; same preference fields as SpeedInputs but without servers, selection or VPN state.
 */
private data class SpeedPresentationInputs(
    val history: List<SpeedTestResult>,
    val preferredProtocol: String,
    val dnsProtectionEnabled: Boolean,
    val speedTestEnabled: Boolean,
    val networkTypeLabel: String
)
