package com.elteto.app

/** Why the zero-downlink window of [TunnelStallDetector] last restarted; deltas are null on a first sample or reset. */
data class DownlinkWindowRestart(
    val reason: String,
    val receivedDelta: Long?,
    val sentDelta: Long?,
    val gapMillis: Long?,
    val generation: Long,
)
