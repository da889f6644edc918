/*
 * Checks three rules Home relies on, without Android. A stall detector is fed cumulative sent and
 * received byte counts with a clock. A TrafficSyncState is turned into flags for the exhaustion
 * banner and the upgrade prompt. A coordinator stages a disconnect report through a callback and
 * runs a stop action. The last test runs in runBlocking because staging and stopping suspend.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.TrafficSyncState
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules Home's stall prompt, exhaustion banner and disconnect report rest on. */
class HomeConnectRulesTest {
    @Test
    fun stallIsReportedOnceUnderDemandAndRearmsWhenBytesArrive() {
        val detector = TunnelStallDetector(windowMillis = 15_000)
        assertFalse(detector.onSample(sent = 100, received = 500, nowMillis = 0))
        // Sent bytes grow while nothing is received: demand starts at 1 s, the stall is due at 16 s.
        assertFalse(detector.onSample(sent = 200, received = 500, nowMillis = 1_000))
        // At 15 s only 14 s of demand have passed, which is under the 15 s window.
        assertFalse(detector.onSample(sent = 300, received = 500, nowMillis = 15_000))
        assertTrue(detector.onSample(sent = 400, received = 500, nowMillis = 16_000))
        // The stall was already reported, so later samples stay false until it is rearmed.
        assertFalse(detector.onSample(sent = 500, received = 500, nowMillis = 17_000))
        // A received byte rearms it.
        assertFalse(detector.onSample(sent = 600, received = 501, nowMillis = 18_000))
        assertFalse(detector.onSample(sent = 700, received = 501, nowMillis = 19_000))
        // After the rearm at 18 s, demand restarts at 19 s, so the next stall falls at 19 + 15 =
        // 34 s.
        assertTrue(detector.onSample(sent = 800, received = 501, nowMillis = 34_000))
    }

    @Test
    fun exhaustionBannerShowsUntilDismissedAndNotWithTheFreeQuotaHidden() {
        val exhausted = TrafficSyncState(cachedTrafficIsExhausted = true)
        assertTrue(deriveTrafficExhaustionPresentation(exhausted).showBanner)
        assertFalse(deriveTrafficExhaustionPresentation(exhausted.copy(trafficExhaustedBannerDismissed = true)).showBanner)
        assertFalse(deriveTrafficExhaustionPresentation(exhausted, freeQuotaHidden = true).showBanner)
        // Unlimited traffic hides the banner even when the cached state says exhausted.
        assertFalse(deriveTrafficExhaustionPresentation(exhausted.copy(cachedTrafficIsUnlimited = true)).showBanner)
        // After an exhaustion disconnect the upgrade prompt is queued once.
        val afterDisconnect = deriveTrafficExhaustionPresentation(exhausted.copy(trafficExhaustionDisconnect = true))
        assertTrue(afterDisconnect.showUpgradePrompt && afterDisconnect.shouldMarkPendingUpgradePrompt)
    }

    @Test
    fun disconnectReportIsConfirmedAfterTheStopAndAFailedStopIsRethrown() = runBlocking {
        val staged = mutableListOf<String>()
        suspend fun stageAndStop(stop: suspend () -> Unit) = DisconnectReportCoordinator.stageAndStop(
            nodeId = "de1-vless",
            connectionIdProvider = { "conn-1" },
            disconnectReason = DisconnectReason.USER,
            networkType = DisconnectNetworkType.WIFI,
            awaitingTunnelStop = true,
            stageReport = { report -> staged += report.disconnectEventId; report },
            bytesSent = 1_000,
            bytesReceived = 4_000,
            durationSeconds = 60,
            stopTunnel = stop,
        )

        val report = stageAndStop {}
        // The staging callback ran once, with the same event id as the returned report.
        assertEquals(listOf(report.disconnectEventId), staged)
        // The total is sent plus received (1_000 + 4_000 = 5_000), and awaitingTunnelStop is false
        // although true was passed in.
        assertEquals(Triple("conn-1", 5_000L, false), Triple(report.connectionId, report.totalBytes, report.awaitingTunnelStop))
        assertEquals(DisconnectReason.USER, report.reportedDisconnectReason)

        // The stop's exception reaches the caller with its type unchanged.
        val failure = runCatching { stageAndStop { throw IOException("stop failed") } }.exceptionOrNull()
        assertTrue(failure is IOException)
    }
}
