package app.model

/**
 * Every field is nullable, so a summary may carry none of them.
 */
data class DisconnectReportSummary(
    val message: String?,
    val trafficUsed: Long?,
    val trafficLimit: Long?,
    val trafficState: TrafficStateSnapshot?
)
