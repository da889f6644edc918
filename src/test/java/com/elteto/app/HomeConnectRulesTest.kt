package com.elteto.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.GroupedServerCacheStore
import com.elteto.testing.BackendStandIn
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeConnectRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun preflightResolvesTheSelectedNodeAndRejectsItOnceFreeTrafficIsExhausted() = runBlocking {
        BackendStandIn.start().use { backend ->
            val deviceId = "device-home"
            fun api(token: String?) = NetworkFactory.createApiService(
                networkStateProvider = { DeviceNetworkState.ONLINE },
                sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
                baseUrl = backend.baseUrl,
            )
            val token = api(null).registerDevice(DeviceRegisterRequest(deviceId = deviceId, appVersion = "2.3.0")).token
            val servers = DefaultServerRepository(api(token), GroupedServerCacheStore(context))
            suspend fun preflight() = ConnectionStartCoordinator.refreshAndResolveTarget(
                serverRepository = servers,
                selectedNodeId = "de1-vless",
                freeSharedNodesEnabled = true,
                trafficExhausted = false,
            )

            val ready = preflight() as ConnectionPreflightResult.Ready
            assertEquals("srv-de-1" to "de1-vless", ready.server.id to ready.protocolEntry.nodeId)

            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            val rejected = preflight() as ConnectionPreflightResult.Rejected
            assertEquals(ConnectionPreflightRejection.TRAFFIC_EXHAUSTED, rejected.reason)
        }
    }

    @Test
    fun stallIsReportedOnceUnderDemandAndRearmsWhenBytesArrive() {
        val detector = TunnelStallDetector(windowMillis = 15_000)
        assertFalse(detector.onSample(sent = 100, received = 500, nowMillis = 0))
        // Sent bytes grow while nothing is received: demand starts at 1 s, the stall is due at 16 s.
        assertFalse(detector.onSample(sent = 200, received = 500, nowMillis = 1_000))
        assertFalse(detector.onSample(sent = 300, received = 500, nowMillis = 15_000))
        assertTrue(detector.onSample(sent = 400, received = 500, nowMillis = 16_000))
        assertFalse(detector.onSample(sent = 500, received = 500, nowMillis = 17_000))
        // A received byte rearms it.
        assertFalse(detector.onSample(sent = 600, received = 501, nowMillis = 18_000))
        assertFalse(detector.onSample(sent = 700, received = 501, nowMillis = 19_000))
        assertTrue(detector.onSample(sent = 800, received = 501, nowMillis = 34_000))
    }

    @Test
    fun exhaustionBannerShowsUntilDismissedAndNotWithTheFreeQuotaHidden() {
        val exhausted = TrafficSyncState(cachedTrafficIsExhausted = true)
        assertTrue(deriveTrafficExhaustionPresentation(exhausted).showBanner)
        assertFalse(deriveTrafficExhaustionPresentation(exhausted.copy(trafficExhaustedBannerDismissed = true)).showBanner)
        assertFalse(deriveTrafficExhaustionPresentation(exhausted, freeQuotaHidden = true).showBanner)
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
        assertEquals(listOf(report.disconnectEventId), staged)
        assertEquals(Triple("conn-1", 5_000L, false), Triple(report.connectionId, report.totalBytes, report.awaitingTunnelStop))
        assertEquals(DisconnectReason.USER, report.reportedDisconnectReason)

        val failure = runCatching { stageAndStop { throw IOException("stop failed") } }.exceptionOrNull()
        assertTrue(failure is IOException)
    }
}
