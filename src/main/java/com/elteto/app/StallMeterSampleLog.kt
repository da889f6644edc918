/*
 * Turns successive traffic-counter samples into one-line log records, comparing each with the
 * previous sample kept in this instance's fields. Record is synchronized, so comparing and storing
 * happen as one step per call; the record names a cause and flags real proxy receives.
 */
package com.elteto.app

class StallMeterSampleLog(
    private val maxGapMillis: Long = TunnelStallDetector.MAX_DOWNLINK_GAP_MILLIS,
) {
    private var previousSource: String? = null
    private var previousReceived = 0L
    private var previousSent = 0L
    private var previousMonotonic = 0L

    @Synchronized
    fun record(
        utcMillis: Long,
        monotonicMillis: Long,
        source: String,
        sent: Long,
        received: Long,
        connected: Boolean,
    ): String {
        // Deltas and interval stay null before the first sample and print as "-".
        val hadPrevious = previousSource != null
        val sourceChanged = hadPrevious && previousSource != source
        val deltaReceived = if (hadPrevious) received - previousReceived else null
        val deltaSent = if (hadPrevious) sent - previousSent else null
        val intervalMillis = if (hadPrevious) monotonicMillis - previousMonotonic else null

        val cause =
            when {
                !hadPrevious -> "first_sample"
                sourceChanged -> "source_switch"
                sent < previousSent || received < previousReceived -> "counter_reset"
                // Non-null past the first branch; a negative interval is also a sample_gap.
                intervalMillis!! < 0L -> "sample_gap"
                intervalMillis > maxGapMillis -> "sample_gap"
                received != previousReceived -> "received"
                else -> "none"
            }

        // The received cause already implies a nonzero, non-reset delta, hence positive.
        val realReceive =
            connected &&
                cause == "received" &&
                source == SOURCE_PROXY &&
                (deltaReceived ?: 0L) > 0L

        // Stored on every call, gaps and resets included.
        previousSource = source
        previousReceived = received
        previousSent = sent
        previousMonotonic = monotonicMillis

        return buildString {
            append(MARKER)
            append(" utcMs=").append(utcMillis)
            append(" monoMs=").append(monotonicMillis)
            append(" source=").append(source)
            append(" connected=").append(connected)
            append(" rx=").append(received)
            append(" tx=").append(sent)
            append(" dRx=").append(deltaReceived ?: "-")
            append(" dTx=").append(deltaSent ?: "-")
            append(" intervalMs=").append(intervalMillis ?: "-")
            append(" cause=").append(cause)
            append(" realReceive=").append(realReceive)
        }
    }

    companion object {
        const val MARKER = "stall_meter_sample"
        const val SOURCE_PROXY = "proxy"
        const val SOURCE_TOTAL = "total"
    }
}
