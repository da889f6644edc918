/*
 * A plain holder of connect report fields; all are nullable and have no defaults.
 */
package app.model

data class ConnectReportSummary(
    val message: String?,
    val connectionId: String?,
    val qualityProbe: SharedNodeQualityProbe?,
    val status: String?,
    val requestId: String?,
    val boostLease: BoostLease?,
)
