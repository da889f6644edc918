/*
 * Four optional numeric metrics, each decoding as null when absent from the input.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerQualityDto(
    val latencyMs: Int? = null,
    val load: Double? = null,
    val score: Double? = null,
    val uptimePercent: Double? = null,
)
