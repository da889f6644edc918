/*
 * Records one tested node's outcome, its country code and an optional latency.
 */
package com.elteto.app

data class SharedNodeQuickTestResult(
    val nodeId: String,
    val countryCode: String?,
    val outcome: SharedNodeQuickTestOutcome,
    val latencyMillis: Int? = null,
)
