package app.model

import kotlinx.serialization.Serializable

/**
 * Client reporting policy sent by the backend. Every field is optional, so a missing or partial
 * config decodes to the defaults below.
 */
@Serializable
data class ClientReportingConfig(
    val analyticsSample: Map<String, Double> = emptyMap(),
    val errorSampleRate: Double? = null,
    val policyVersion: Int? = null,
    val analyticsUid: String? = null,
)
