/*
 * Request body: a platform string defaulting to "android" plus a latency report list defaulting to
 * empty.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
public data class ServerLatencyReportRequestDto(
    public val platform: String = "android",
    public val reports: List<ServerLatencyReportDto> = emptyList(),
) {
    public constructor(reports: ArrayList<ServerLatencyReportDto>) : this("android", reports)
}
