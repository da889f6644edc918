package com.elteto.app

/**
 * Detects a stalled tunnel from cumulative sent/received byte counters and inbound connection
 * counts: the tunnel is stalled when demand keeps arriving while the received counter stays
 * frozen for the whole window. It also tracks how long the downlink has stayed without
 * received bytes.
 */
class TunnelStallDetector(
    /** How long received bytes must stay frozen under demand before a stall is reported. */
    private val windowMillis: Long = WINDOW_MILLIS,
) {
    private var reported = false
    private var lastReceived: Long? = null
    private var sendingSinceMillis: Long? = null
    private var lastSent: Long = 0
    // Only used to arm the demand timer; confirmation still requires the received counter to
    // stay frozen for the whole window.
    private var lastConnectionsIn = 0
    private var downlinkReceived: Long? = null
    private var downlinkSampleAtMillis: Long? = null
    private var downlinkZeroSinceMillis: Long = 0
    private var downlinkSent: Long = 0
    private var downlinkGeneration: Long = 0
    private var lastRestart: DownlinkWindowRestart? = null
    // App-owned traffic suppresses detection until it has ended and its settle grace has passed.
    private var ownTrafficDepth: Int = 0
    /**
     * MIN_VALUE keeps the settle check false until any app-owned traffic has ended.
     */
    private var ownTrafficSettlesAtMillis: Long = Long.MIN_VALUE

    /**
     * Feeds one sample. Returns true once per stall: when the received counter has stayed unchanged
     * while demand (growing sent bytes or inbound connections) has been pending for the window,
     * shortened by [confirmationLeadMillis]. Any received byte, app-owned traffic or [reset]
     * rearms it.
     */
    @Synchronized
    fun onSample(
        sent: Long,
        received: Long,
        connectionsIn: Int = 0,
        nowMillis: Long,
        confirmationLeadMillis: Long = 0,
        backdateDemandToSample: Boolean = false,
    ): Boolean {
        val previousSampleAtMillis = downlinkSampleAtMillis
        // Any sign that the zero-downlink window cannot be trusted to continue starts a new one.
        val downlinkWindowRestart = when {
            downlinkSampleAtMillis == null -> "first_sample"
            sent < downlinkSent -> "counter_reset"
            // A clock that steps backwards, or more than 10 s between samples, breaks continuity.
            nowMillis < downlinkSampleAtMillis!! ||
                nowMillis - downlinkSampleAtMillis!! > MAX_DOWNLINK_GAP_MILLIS -> "sample_gap"
            downlinkReceived != received -> "received"
            else -> null
        }
        if (downlinkWindowRestart != null) {
            // Deltas stay null on a first sample, where there is no previous counter.
            lastRestart = DownlinkWindowRestart(
                reason = downlinkWindowRestart,
                receivedDelta = downlinkReceived?.let { received - it },
                sentDelta = downlinkReceived?.let { sent - downlinkSent },
                gapMillis = downlinkSampleAtMillis?.let { nowMillis - it },
                generation = downlinkGeneration + 1,
            )
            downlinkZeroSinceMillis = nowMillis
            downlinkGeneration += 1
        }
        downlinkReceived = received
        downlinkSent = sent
        downlinkSampleAtMillis = nowMillis
        val previousReceived = lastReceived
        val previousSent = lastSent
        // Demand means sent bytes grew or inbound connections rose since the last sample.
        val demandGrew = sent > previousSent || connectionsIn > lastConnectionsIn
        val counterRegressed = sent < previousSent
        lastSent = sent
        lastConnectionsIn = connectionsIn
        val appGeneratedTraffic = ownTrafficDepth > 0 || nowMillis < ownTrafficSettlesAtMillis
        // Any of these clears the demand timer and allows a later stall to be reported again.
        if (previousReceived == null || received != previousReceived || counterRegressed || appGeneratedTraffic) {
            lastReceived = received
            sendingSinceMillis = null
            reported = false
            return false
        }
        // The demand start is fixed by the first sample that shows growth. Later samples keep it
        // even without further growth.
        val sendingSince = sendingSinceMillis ?: run {
            if (!demandGrew) return false
            // Backdate only to a sample at most two seconds old, never across a longer gap.
            val lastSampleMillis = previousSampleAtMillis?.takeIf {
                // The backdated start is never earlier than the zero-downlink window start or the
                // settle end. For example, a previous sample 1.5 s ago with the window opened 0.8
                // s ago starts demand 0.8 s ago.
                backdateDemandToSample && nowMillis - it in 0L..2_000L
            }
            lastSampleMillis
                ?.let { maxOf(it, maxOf(downlinkZeroSinceMillis, ownTrafficSettlesAtMillis)) }
                ?: nowMillis
        }.also { sendingSinceMillis = it }
        if (reported) return false
        // Example: with a 15 000 ms window and a 3 000 ms lead, the stall is reported after 12 000
        // ms of demand. A lead above the window is clamped, so it reports at once.
        val effectiveLeadMillis = confirmationLeadMillis.coerceIn(0, windowMillis)
        val stallConfirmed = nowMillis - sendingSince >= windowMillis - effectiveLeadMillis
        if (stallConfirmed) reported = true
        return stallConfirmed
    }

    /** The clock at which an already-started demand window will finish, without creating one. */
    @Synchronized
    fun demandDeadlineMillis(): Long? =
        sendingSinceMillis?.let { it + windowMillis }

    /** Counter that advances every time the zero-downlink window restarts. */
    @Synchronized
    fun downlinkWindowGeneration(): Long = downlinkGeneration

    /** The most recent restart of the zero-downlink window, or null if there was none. */
    @Synchronized
    fun lastDownlinkWindowRestart(): DownlinkWindowRestart? = lastRestart

    /** True when the last sample is no older than [MAX_SAMPLE_AGE_MILLIS]. */
    @Synchronized
    fun hasFreshSample(nowMillis: Long): Boolean =
        downlinkSampleAtMillis?.let {
            nowMillis >= it && nowMillis - it <= MAX_SAMPLE_AGE_MILLIS
        } ?: false

    /** Length of a still-open zero-downlink accumulator; 0 for missing, reset, or stale evidence. */
    @Synchronized
    fun downlinkZeroMillis(nowMillis: Long): Long {
        val sampleAt = downlinkSampleAtMillis ?: return 0
        if (nowMillis < sampleAt || nowMillis - sampleAt > MAX_SAMPLE_AGE_MILLIS) return 0
        // The length runs to the last sample, not to nowMillis. A window opened at 1 000 with a
        // last sample at 9 000 gives 8 000.
        return (sampleAt - downlinkZeroSinceMillis).coerceAtLeast(0)
    }

    @Synchronized
    fun reset(preserveDownlinkWindow: Boolean = false) {
        lastReceived = null
        sendingSinceMillis = null
        reported = false
        // Preserving keeps the zero-downlink window and clears only the stall state.
        if (!preserveDownlinkWindow) {
            // Without continuity the next sample starts a fresh zero-downlink window.
            downlinkGeneration += 1
            lastRestart = DownlinkWindowRestart(
                reason = "reset",
                receivedDelta = null,
                sentDelta = null,
                gapMillis = null,
                generation = downlinkGeneration,
            )
            downlinkReceived = null
            downlinkSampleAtMillis = null
        }
    }

    /** Marks an app-owned local I/O burst before the caller performs it; balance with [endOwnTraffic]. */
    @Synchronized
    fun beginOwnTraffic() {
        ownTrafficDepth += 1
    }

    /** Ends one app-owned local I/O burst and starts the settle grace for its counters. */
    @Synchronized
    fun endOwnTraffic(nowMillis: Long) {
        // Extra end calls floor the depth at zero. Each end call restarts the grace from its own
        // time.
        ownTrafficDepth = (ownTrafficDepth - 1).coerceAtLeast(0)
        ownTrafficSettlesAtMillis = nowMillis + OWN_TRAFFIC_SETTLE_MILLIS
    }

    companion object {
        const val OWN_TRAFFIC_SETTLE_MILLIS = 2_000L
        const val MAX_DOWNLINK_GAP_MILLIS = 10_000L
        private const val MAX_SAMPLE_AGE_MILLIS = 2_000L
        const val WINDOW_MILLIS = 15_000L
    }
}
