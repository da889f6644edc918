package com.elteto.core.storage

import kotlinx.serialization.Serializable

/**
 * Durable local awareness of an independent-node lifecycle fact.
 */
@Serializable
data class IndependentNodeObservation(
    val eventId: String,
    val nodeId: String,
    val deviceId: String?,
    val failureStage: String,
    val phase: String,
    val occurredAtMillis: Long,
    val connectionId: String? = null,
)
