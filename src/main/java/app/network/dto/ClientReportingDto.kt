package app.network.dto

import kotlinx.serialization.Serializable

/**
 * All four fields default to null when absent from the input.
 */
@Serializable
data class ClientReportingDto(
    val analyticsSample: Map<String, k7.n_2>? = null,
    val errorSampleRate: k7.n_2? = null,
    val policyVersion: k7.n_2? = null,
    val analyticsUid: String? = null,
)
