package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Serializable representation of a VPN server's quality metrics.
 *
 * All fields are nullable and optional; a missing metric is decoded as null.
 */
@Serializable
data class ServerQuality(
    val latencyMs: Int? = null,
    val load: Double? = null,
    val score: Double? = null,
    val uptimePercent: Double? = null
)
