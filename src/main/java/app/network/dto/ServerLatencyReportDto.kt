/*
 * Serializable record pairing a node id with an integer latencyMs value.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class ServerLatencyReportDto(
    val nodeId: String,
    val latencyMs: Int
)
