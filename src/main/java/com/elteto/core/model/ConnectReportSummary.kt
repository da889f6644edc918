/*
 * Holds the optional fields reported for one connect attempt and derives whether that attempt
 * still counts as active.
 */
package com.elteto.core.model

data class ConnectReportSummary(
    val message: String? = null,
    val connectionId: String? = null,
    val qualityProbe: SharedNodeQualityProbe? = null,
    val status: String? = null,
    val requestId: String? = null,
    val boostLease: BoostLease? = null
) {
    /**
     * True for a null or blank status, or for one equal to connected after trimming and ignoring
     * case; for example, " Connected " gives true and "failed" gives false.
     */
    val isActiveAttempt: Boolean
        get() = status.isNullOrBlank() ||
            status.trim().equals(CONNECTED_STATUS, ignoreCase = true)

    private companion object {
        const val CONNECTED_STATUS = "connected"
    }
}
