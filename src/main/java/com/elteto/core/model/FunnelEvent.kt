package com.elteto.core.model

/**
 * A monetization-funnel telemetry event. [occurredAtEpochMillis] defaults to
 * the time the event is constructed.
 */
data class FunnelEvent(
    val name: FunnelEventName,
    val paywallId: String? = null,
    val trigger: String? = null,
    val variant: String? = null,
    val result: String? = null,
    val planId: String? = null,
    val occurredAtEpochMillis: Long = System.currentTimeMillis(),
    val eventId: String? = null,
)
