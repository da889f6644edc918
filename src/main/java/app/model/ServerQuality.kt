package app.model

import kotlinx.serialization.Serializable

/**
 * Optional quality hints for a server; every field may be absent.
 */
@Serializable
data class ServerQuality(
    /** Latency in milliseconds. */
    val latencyMs: Int? = null,
    /** Server load. */
    val load: Double? = null,
    /** Overall quality score. */
    val score: Double? = null,
    /** Uptime percentage. */
    val uptimePercent: Double? = null,
)
