/*
 * Carries a disconnect report's optional message and traffic figures; every field defaults to
 * null.
 */
package com.elteto.core.model

data class DisconnectReportSummary(
    val message: String? = null,
    val trafficUsed: Long? = null,
    val trafficLimit: Long? = null,
    val trafficState: TrafficStateSnapshot? = null,
)
