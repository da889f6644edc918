/*
 * Drives each repository in the data layer through its API call against a BackendStandIn server,
 * then checks how they fail when offline, unauthorized or served a 500. Every service is built by
 * api(), which fixes the device network state and hands out a guest snapshot with whatever token
 * it is given. guestApi registers a device first and builds a second service with the token it
 * returns, and most calls in the first test go through that service. The second test runs the same
 * repository calls against three broken setups and compares the result each caller receives.
 */
package com.elteto.core.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.common.AppResult
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.NodeProvisioningResult
import com.elteto.core.model.PushAuthorizationStatus
import com.elteto.core.model.PushRegistrationPayload
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceNetworkUnavailableException
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.DirectPaymentApiService
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.AppNotificationStore
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.GroupedServerCacheStore
import com.elteto.testing.BackendStandIn
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * JUnit creates a new instance per test method, so each test starts its own server here and
     * closes it in stop().
     */
    private val backend = BackendStandIn.start()
    /**
     * A random device id keeps devices registered in one test from showing up in another's device
     * list.
     */
    private val deviceId = "device-${UUID.randomUUID()}"

    @After
    fun stop() = backend.close()

    /**
     * The network state and snapshot are fixed for the life of the service, so each failure case
     * below needs its own service.
     */
    private fun api(token: String?, network: DeviceNetworkState = DeviceNetworkState.ONLINE, baseUrl: String = backend.baseUrl) =
        NetworkFactory.createApiService(
            networkStateProvider = { network },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
            baseUrl = baseUrl,
        )

    /**
     * Registration goes through a service with no token; its response token then authorizes every
     * later call.
     */
    private suspend fun guestApi(): EltetoApiService =
        api(api(null).registerDevice(DeviceRegisterRequest(deviceId = deviceId, appVersion = "2.3.0")).token)

    private suspend fun vlessServer(api: EltetoApiService): GroupedServer {
        val refreshed = DefaultServerRepository(api, GroupedServerCacheStore(context)).refresh()
        // The cast throws if the refresh failed, and first throws if srv-de-1 is missing, so a
        // broken server list fails the test here.
        return (refreshed as AppResult.Success).value.first { it.id == "srv-de-1" }
    }

    /**
     * The double-bang fails at once if no checkout service can be built from this API.
     */
    private fun checkout(api: EltetoApiService) =
        DefaultDirectCheckoutRepository(NetworkFactory.createCompanionService(api, DirectPaymentApiService::class.java)!!)

    @Test
    fun eachRepositoryFamilyRunsThroughItsApiCall() = runBlocking {
        val api = guestApi()
        val config = DefaultAppConfigRepository(api, AppPreferencesStore(context)).refresh()
        // The geo rule-sets come from the hosts the config names.
        val geo = DefaultGeoAssetRepository(File(context.filesDir, "geo"), geoIpBaseUrl = config.geoIpUrl!!, geoSiteBaseUrl = config.geoSiteUrl!!)
        // Both rule-set files must exist and be non-empty after ensureReady.
        assertTrue(geo.ensureReady().let { it.geoIpFile.length() > 0 && it.geoSiteFile.length() > 0 })

        val server = vlessServer(api)
        val entry = server.protocols.first { it.protocol == "vless" }
        assertTrue(DefaultNodeConfigRepository(api).fetchNodeConfig(server, entry) is NodeProvisioningResult.Ready)
        val connections = DefaultConnectionRepository(api)
        // The connection id from the connect report is needed to report the matching disconnect.
        val connectionId = connections.reportConnect(entry.nodeId, deviceId, "2.3.0", "Pixel").connectionId!!
        val disconnect = connections.reportDisconnect(
            entry.nodeId, connectionId, deviceId, UUID.randomUUID().toString(), 1_000, 4_000, 60,
            disconnectReason = DisconnectReason.USER, networkType = DisconnectNetworkType.WIFI,
        )
        // The backend answers with 5_000, the sum of the 1_000 and 4_000 passed in.
        assertEquals(5_000L, disconnect.trafficUsed)
        // The traffic state endpoint reports the same total, so the disconnect was recorded
        // server-side.
        assertEquals(5_000L, DefaultTrafficStateRepository(api).fetchTrafficState().trafficUsed)

        assertEquals(true, DefaultProfileRepository(api).fetchProfile().isGuest)
        val devices = DefaultDeviceRepository(api)
        // Renames the device the backend marks as current, which is the only device this random id
        // has registered.
        devices.renameDevice(devices.fetchDevices(null).devices.single { it.isCurrent }.id, "Work phone")
        assertEquals("Work phone", devices.fetchDevices(null).devices.single().name)

        // The stub adds a message on the backend for the notification center to pick up.
        backend.stub("POST", "messages", """{"title":"Hello","body":"World"}""")
        val center = DefaultNotificationCenterRepository(api, AppNotificationStore(context))
        center.refresh()
        center.markRead(center.notifications.value.first { it.title == "Hello" }.id)
        // A second refresh checks that the read mark survives reloading from the backend.
        center.refresh()
        assertTrue(center.notifications.value.first { it.title == "Hello" }.isRead)

        assertTrue(DefaultReferralRepository(api).fetchStatus().referralCode.isNotBlank())
        val promo = DefaultPromoRepository(api)
        // A padded, lower-case code is still accepted and returns a seven-day promo.
        assertEquals(7, promo.redeemCode(" welcome7 ").promo.durationDays)
        assertNotNull(promo.fetchStatus().activePromo)
        assertTrue(DefaultBoostRepository(api).refresh() is BoostResult.Success)

        val purchases = checkout(api)
        val attempt = purchases.newPurchase(purchases.getPlans().first().id, DirectCheckoutVariant("card_subscription"))
        val session = (purchases.createCheckoutSession(attempt) as DirectCheckoutResult.SessionReady).session
        // A new checkout session is still waiting for its payment webhook.
        assertEquals("pending_webhook", session.status)

        DefaultPushRegistrationRepository(api).register(
            PushRegistrationPayload("fcm-1", "android", deviceId, true, "2.3.0", 230, "en", PushAuthorizationStatus.AUTHORIZED, emptyList()),
        )
        // The backend keeps a record of each push registration; the FCM token appears in it.
        assertTrue(backend.stub("GET", "records?kind=push_register").contains("fcm-1"))
    }

    @Test
    fun offlineUnauthorizedAndServerErrorGiveTheResultsCallersHandle() = runBlocking {
        // The server is fetched through a working guest API first, since every failing setup below
        // cannot list servers.
        val server = vlessServer(guestApi())
        // Port 0 takes any free port; the server answers every path with a 500 and a JSON error
        // body.
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = """{"error":"internal error","code":"INTERNAL"}""".toByteArray()
                exchange.sendResponseHeaders(500, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // Offline never reaches a server, so it carries no status code.
        val failing = listOf(
            Triple(api("t", DeviceNetworkState.OFFLINE), null, DirectCheckoutResult.Retryable::class),
            Triple(api("not-a-token"), 401, DirectCheckoutResult.AuthenticationRequired::class),
            Triple(api("t", baseUrl = "http://127.0.0.1:${broken.address.port}"), 500, DirectCheckoutResult.Failed::class),
        )
        // finally stops the broken server even when an assertion fails.
        try {
            for ((api, status, checkoutResult) in failing) {
                // All repositories in the loop are built fresh so no cached success hides the
                // failure.
                assertTrue(DefaultServerRepository(api, GroupedServerCacheStore(context)).refresh() is AppResult.Failure)
                val node = DefaultNodeConfigRepository(api).fetchNodeConfig(server, server.protocols.first())
                assertTrue(node is NodeProvisioningResult.ProvisioningFailed)
                // Boost failures carry the HTTP status, or null when no request was sent.
                assertEquals(status, (DefaultBoostRepository(api).refresh() as BoostResult.Failure).statusCode)
                val purchases = checkout(api)
                val attempt = purchases.newPurchase("premium_monthly", DirectCheckoutVariant("card_subscription"))
                assertEquals(checkoutResult, purchases.createCheckoutSession(attempt)::class)
                val connectError = runCatching { DefaultConnectionRepository(api).reportConnect("de1-vless", deviceId, "2.3.0", "Pixel") }
                    .exceptionOrNull()
                // Offline calls throw DeviceNetworkUnavailableException; calls that reached a
                // server throw BackendApiException carrying its status.
                if (status == null) {
                    assertTrue(connectError is DeviceNetworkUnavailableException)
                } else {
                    assertEquals(status, (connectError as BackendApiException).statusCode)
                }
            }
        } finally {
            broken.stop(0)
        }
    }
}
