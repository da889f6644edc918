package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Reporting settings for the client. Every field is optional and falls back
 * to its default when absent from the serialized form.
 */
@Serializable
data class ClientReportingConfig(
    // Sample rate per analytics event name.
    val analyticsSample: Map<String, Double> = emptyMap(),
    val errorSampleRate: Double? = null,
    val policyVersion: Int? = null,
    val analyticsUid: String? = null,
)
