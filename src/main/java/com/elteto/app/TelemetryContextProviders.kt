package com.elteto.app

/**
 * Pluggable data sources for telemetry enrichment.
 * Providers with nullable results return null when the value is unavailable.
 */
class TelemetryContextProviders(
    val currentApiBaseUrl: () -> String?,
    val apiIndex: () -> Int? = { null },
    val member: () -> String = { "free" },
    val viaVpn: () -> Boolean = { false },
    val connectionState: () -> String = { "disconnected" },
    val regionTier: () -> String? = { null },
    val storefrontCountry: () -> String? = { null },
)
