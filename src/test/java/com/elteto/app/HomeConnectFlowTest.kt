package com.elteto.app

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.core.app.NotificationManagerCompat
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.network.BuildConfig
import com.elteto.core.storage.BoostLocalStore
import com.elteto.core.storage.VpnSessionStore
import com.elteto.core.vpn.runtime.singbox.DefaultVpnController
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import com.elteto.core.vpn.runtime.singbox.SystemRevokeMarker
import com.elteto.core.vpn.runtime.singbox.SystemVpnPolicyState
import com.elteto.core.vpn.runtime.singbox.VpnRuntimeCoordinator
import com.elteto.testing.BackendStandIn
import com.elteto.testing.addVpnNetwork
import com.elteto.testing.tagShown
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import com.elteto.testing.ShadowVpnServiceBuilder
import com.elteto.testing.onValidatedWifi
import java.io.File
import java.io.FileOutputStream
import java.net.ServerSocket
import java.net.URI
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import stubs.keystore.AndroidKeyStoreProvider

/** The Home tab's connect job, driven from MainActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class])
class HomeConnectFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<EltetoApplication>()
    private lateinit var backend: BackendStandIn
    private var service: ServiceController<EltetoVpnService>? = null
    private lateinit var home: ActivityScenario<MainActivity>
    private val serviceActions = mutableListOf<String?>()

    @Before
    fun start() {
        backend = BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port)
        AndroidKeyStoreProvider.install()
        // The device is online on Wi-Fi.
        onValidatedWifi(app)
    }

    @After
    fun stop() {
        // The app's process ends with the test: its background work stops, so it can't act on the
        // next test's tunnel (the VPN runtime is process-wide).
        app.container.connectionSessionCoordinator.scope.cancel()
        (app.container.vpnController as DefaultVpnController).scope.cancel()
        service?.destroy()
        // A new process starts on an empty VPN runtime; here the next test shares this one.
        VpnRuntimeCoordinator.completeStop()
        VpnRuntimeCoordinator.clear()
        backend.close()
    }

    @Test
    fun connectsAfterConsentShowsTheServerAndTrafficThenDisconnects() {
        openHome { activity ->
            tap("elteto.home.power")
            // The system VPN consent comes back granted.
            waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val consent = shadowOf(activity).nextStartedActivityForResult
            ShadowVpnService.setPrepareResult(null)
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
            waitFor { text("Connecting…") }
            // Connected once the backend took the connect report and the route answered.
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(text("Frankfurt 1"))
            assertTrue(shownInList("elteto.home.traffic"))
            // The VPN notification follows the phase.
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitFor { notifications.getNotification(4001)?.extras?.getString(Notification.EXTRA_TEXT) == "Connected · Frankfurt 1" }
            // Apps move 300 kB through the tunnel.
            FileOutputStream(ShadowVpnServiceBuilder.tun!!.fileDescriptor).write(ByteArray(300_000))
            waitFor { app.container.connectionSessionCoordinator.currentTraffic.totalBytesSent >= 300_000 }

            tap("elteto.home.power")
            waitFor { text("Disconnected") }

            // Another server after the user's stop connects as well.
            tap("elteto.home.server")
            waitFor { compose.tagShown("elteto.servers.search") }
            compose.onNodeWithTag("elteto.servers.search").performTextInput("Amsterdam")
            waitFor { text("Amsterdam 1") }
            compose.onNodeWithText("Amsterdam 1").performScrollTo().performClick()
            waitFor { compose.tagShown("elteto.home.power") }
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(text("Amsterdam 1"))
            tap("elteto.home.power")
            // Stopped once the backend took the disconnect report.
            waitFor { text("Disconnected") && !runBlocking { app.container.trafficSyncRepository.snapshot() }.hasPendingDisconnectReports }
            // Each connection billed its own traffic: the second carried nothing.
            assertEquals(listOf("300000", "0"), disconnects("bytes_sent"))
        }
    }

    @Test
    fun aStopFromTheNotificationIsReportedAsTheUsersAndARevokeAsTheSystems() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            // The person taps Disconnect on the VPN notification.
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitFor { notifications.getNotification(4001)?.actions?.size == 1 }
            val disconnect = notifications.getNotification(4001).actions.single().actionIntent
            service!!.withIntent(shadowOf(disconnect).savedIntent).startCommand(0, 2)
            // The system destroys the service that stopped itself.
            waitFor { shadowOf(service!!.get()).isStoppedBySelf }
            service!!.destroy()
            service = null
            waitFor { text("Disconnected") && disconnects("reason") == listOf("user") }
            // Connected again, the system takes the VPN away (another VPN app started).
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            service!!.get().onRevoke()
            waitFor { text("Disconnected") && disconnects("reason") == listOf("user", "system_revoked") }
        }
    }

    @Test
    fun aConnectionAttemptAndItsOutcomeReachTheAnalyticsRelay() {
        ShadowVpnService.setPrepareResult(null)
        // The config samples every connect_start and connect_success.
        backend.stub("POST", "config", """{"client_reporting": {"analytics_sample": {"connect_start": 1.0, "connect_success": 1.0}}}""")
        openHome {
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            waitFor { backend.stub("GET", "records?kind=analytics").let { "connect_start" in it && "connect_success" in it } }
            tap("elteto.home.power")
            waitFor { text("Disconnected") && !runBlocking { app.container.trafficSyncRepository.snapshot() }.hasPendingDisconnectReports }
        }
    }

    @Test
    fun aRouteWithoutInternetRunsTheLadderAndRetryStartsOverFromTheFirstServer() {
        ShadowVpnService.setPrepareResult(null)
        // The probe targets answer nothing: a loopback port that was free a moment ago.
        val dead = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/generate_204" }
        backend.stub("POST", "config", """{"probe_targets": {"tcp": {"url": "$dead"}, "udp": {"url": "$dead?udp"}}}""")
        openHome {
            tap("elteto.home.power")
            // Frankfurt 1 fails, then Amsterdam 1 of the same section, and the card offers Retry.
            waitFor { shownInList("elteto.reachability") }
            tap("elteto.reachability.retry")
            waitFor { !shownInList("elteto.reachability") }
            waitFor { shownInList("elteto.reachability") }
            assertTrue(text("Frankfurt 1"))
            // The first ladder's notice counted both servers.
            val notices = app.container.notificationCenterRepository.notifications.value.map { it.body }
            assertTrue("Automatically tried 2 routes. Your network is unstable." in notices)
        }
    }

    @Test
    fun aStalledRouteSwitchesOnceAndTheSwitchedRoutesFailedCheckEndsOnTheCard() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            tap("elteto.home.power")
            waitFor { text("Your traffic goes through the VPN.") }
            // From here a probe target stops answering.
            backend.stub("POST", "hold", """{"path": "/generate_204"}""")
            stallUntil { app.container.connectionSessionCoordinator.uiState.value.stallSwitchPrompt }
            waitFor { shownInList("elteto.stall.switch.button") }
            // The system takes the VPN away as the person taps Switch route: the VPN process wrote its revoke
            // marker before the app hears of it, so the switch's stop is reported as the system's.
            SystemRevokeMarker.write(app)
            tap("elteto.stall.switch.button")
            waitFor { shownInList("elteto.reachability") }
            // The switch closed Frankfurt 1's connection; Amsterdam 1 failed its check before its connect
            // report (a route is reported once it passed), and the card counts it alone: the ladder did
            // not go back to the stalled route.
            val nodes = { kind: String -> Regex("\"node_id\": \"([^\"]+)\"").findAll(backend.stub("GET", "records?kind=$kind")).map { it.groupValues[1] }.toList() }
            assertEquals(listOf("de1-vless"), nodes("connects"))
            assertEquals(listOf("de1-vless"), nodes("disconnects"))
            assertEquals(listOf("system_revoked"), disconnects("reason"))
            assertEquals(1, app.container.connectionSessionCoordinator.uiState.value.reachabilityFailureAttempts)
        }
    }

    @Test
    fun aStalledFreeSharedRouteSwitchesToASharedServerOfAFreshList() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            val token = guestToken()
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            tap("elteto.home.power")
            waitFor { text("Your traffic goes through the VPN.") }
            assertTrue(text("Shared Europe"))
            // Another shared server comes on line after the app fetched its list; then the route stalls.
            backend.stub("POST", "servers", """{"server_id": "srv-shared-2", "status": "online"}""")
            backend.stub("POST", "hold", """{"path": "/generate_204"}""")
            stallUntil { app.container.connectionSessionCoordinator.uiState.value.stallSwitchPrompt }
            waitFor { shownInList("elteto.stall.switch.button") }
            tap("elteto.stall.switch.button")
            backend.stub("POST", "hold", """{"path": "/generate_204", "release": true}""")
            // The notice stands below the cards, where Home's list may need scrolling to.
            waitFor { shownInList("elteto.home.inline_message") && text("Switched to Shared Nordic.") }
        }
    }

    @Test
    fun aFailedAutomaticFreeSharedRouteMovesToASharedServerOfAFreshList() {
        ShadowVpnService.setPrepareResult(null)
        chooseAutomatically()
        val coordinator = app.container.connectionSessionCoordinator
        openHome {
            val token = guestToken()
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            tap("elteto.home.power")
            waitFor { coordinator.uiState.value.hasValidatedConnection && app.container.vpnController.session.value?.automaticPool == "free_shared" }
            // Another shared server comes on line after the app fetched its list; then the engine loses the route.
            backend.stub("POST", "servers", """{"server_id": "srv-shared-2", "status": "online"}""")
            // The fresh list comes only after the moment an interrupted session is redialled: no dial of the failed
            // node races the hop.
            backend.stub("POST", "hold", """{"path": "/api/v1/client/servers"}""")
            VpnRuntimeCoordinator.updateDisconnected("read: connection reset by peer")
            waitFor { backend.stub("GET", "hold?path=/api/v1/client/servers") == """{"waiting": 1}""" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertFalse(coordinator.uiState.value.pendingConnectAction)
            backend.stub("POST", "hold", """{"path": "/api/v1/client/servers", "release": true}""")
            waitFor { app.container.vpnController.session.value?.nodeId == "sh2-vless" && coordinator.uiState.value.hasValidatedConnection }
        }
    }

    @Test
    fun anAutomaticRouteThatTheRuntimeEndsForTheDeviceLimitOrARevokedPermissionShowsWhyAndDoesNotHop() {
        ShadowVpnService.setPrepareResult(null)
        chooseAutomatically()
        val coordinator = app.container.connectionSessionCoordinator
        openHome {
            // The engine ends each validated automatic route with its reason, as its command stream does.
            for ((reason, message) in listOf(
                "node refused the session: device limit reached" to "This account is already used on the maximum number of devices.",
                "VPN permission revoked" to "Allow the VPN connection to continue.",
            )) {
                tap("elteto.home.power")
                waitFor { coordinator.uiState.value.hasValidatedConnection && coordinator.activeBackendConnection != null }
                VpnRuntimeCoordinator.updateDisconnected(reason)
                waitFor { shownInList("elteto.home.error") && compose.textShown(message) }
            }
            // No other route was tried, and the revoke is reported as the system's.
            assertEquals(2, backend.records("connects").size)
            waitFor { disconnects("reason") == listOf("other", "system_revoked") }
        }
    }

    @Test
    fun anAutomaticSessionWhoseRouteStallsProbesItThenSwitchesByItselfWhileTheShadeShowsReconnecting() {
        ShadowVpnService.setPrepareResult(null)
        chooseAutomatically()
        openHome {
            tap("elteto.home.power")
            waitFor { text("Your traffic goes through the VPN.") }
            val stalled = app.container.vpnController.session.value!!.nodeId
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            val shade = { notifications.getNotification(4001)?.extras?.getString(Notification.EXTRA_TEXT).orEmpty() }
            // From here a probe target stops answering: the stall is confirmed and the same tunnel is probed.
            backend.stub("POST", "hold", """{"path": "/generate_204"}""")
            stallUntil { shade().startsWith("Reconnecting") }
            assertTrue(!app.container.connectionSessionCoordinator.uiState.value.stallSwitchPrompt)
            // A minute into the stall the session leaves the route by itself, and the next one answers.
            stallUntil(Duration.ofSeconds(5)) { app.container.vpnController.state.value !is VpnConnectionState.Connected }
            backend.stub("POST", "hold", """{"path": "/generate_204", "release": true}""")
            waitFor { app.container.vpnController.session.value?.nodeId.let { it != null && it != stalled } && text("Your traffic goes through the VPN.") }
            waitFor { shade().startsWith("Connected") && disconnects("reason") == listOf("auto_switch") }
            assertEquals(stalled, backend.records("disconnects").single().getString("node_id"))
        }
    }

    @Test
    fun aUserStopDuringAnAutomaticSwitchEndsItsStallRecovery() {
        ShadowVpnService.setPrepareResult(null)
        chooseAutomatically()
        openHome {
            tap("elteto.home.power")
            waitFor { text("Your traffic goes through the VPN.") }
            backend.stub("POST", "hold", """{"path": "/generate_204"}""")
            // The stalled session leaves its route by itself, and the person stops it during the switch.
            stallUntil(Duration.ofSeconds(5)) { app.container.vpnController.state.value !is VpnConnectionState.Connected }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
            backend.stub("POST", "hold", """{"path": "/generate_204", "release": true}""")
            tap("elteto.home.power")
            waitFor { text("Your traffic goes through the VPN.") }
            // The person's new connection is no recovery of the stall: a server search after it reaches the
            // relay with no connection_recovered before it.
            tap("elteto.home.server")
            waitFor { compose.tagShown("elteto.servers.search") }
            compose.onNodeWithTag("elteto.servers.search").performTextInput("Amsterdam")
            waitFor { "server_search" in backend.stub("GET", "records?kind=analytics") }
            assertTrue("connection_recovered" !in backend.stub("GET", "records?kind=analytics"))
        }
    }

    @Test
    fun aConnectedTunnelThatDiedWhileTheAppWasAwayIsCheckedOnReturnAndOffersToSwitch() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            tap("elteto.home.power")
            waitFor { text("Your traffic goes through the VPN.") }
            // The person leaves the app for a minute, and meanwhile the route stops forwarding.
            home.moveToState(Lifecycle.State.CREATED)
            backend.stub("POST", "route", """{"down": true}""")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            home.moveToState(Lifecycle.State.RESUMED)
            waitFor { shownInList("elteto.stall.switch.button") }
        }
    }

    @Test
    fun anExhaustedQuotaShowsTheBannerInsteadOfConnectingAndItsSheetClosesOnceTrafficIsBack() {
        ShadowVpnService.setPrepareResult(null)
        // No free shared route is offered (with one, quick connect takes it: see the shared-node test).
        backend.stub("POST", "config", """{"feature_flags": {"free_shared_nodes_enabled": false}}""")
        openHome {
            val token = guestToken()
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            tap("elteto.home.power")
            // The banner can come from the foreground traffic refresh before the blocked attempt ends; the exhausted
            // conversion card may come too, and the list scrolled to the banner then no longer holds the status card.
            waitFor { shownInList("elteto.traffic.exhausted") && shownInList("elteto.home.status") && text("Disconnected") }
            // The banner opens the premium sheet; it closes when the next return finds the traffic no longer used up.
            waitFor { runBlocking { app.container.appPreferencesStore.directCheckoutRemoteFlag().first() } }
            waitFor { shownInList("elteto.traffic.exhausted.open") }
            compose.tapTag("elteto.traffic.exhausted.open", scroll = false)
            waitFor { compose.textShown("Restore full access") }
            backend.stub("POST", "accounts", """{"token": "$token", "traffic_used": 0}""")
            leaveAndReturn()
            waitFor { !compose.textShown("Restore full access") }
        }
    }

    @Test
    fun aConnectReportRefusedForUsedUpTrafficStopsTheTunnelAndShowsTheBanner() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            val token = guestToken()
            // The free traffic runs out while the tunnel comes up, before the backend takes its connect report.
            val connect = "/api/v1/client/connect"
            backend.stub("POST", "hold", """{"path": "$connect"}""")
            tap("elteto.home.power")
            waitFor { backend.stub("GET", "hold?path=$connect").contains("\"waiting\": 1") }
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            backend.stub("POST", "hold", """{"path": "$connect", "release": true}""")
            waitFor { shownInList("elteto.traffic.exhausted") && shownInList("elteto.home.status") && text("Disconnected") }
            assertTrue(app.container.vpnController.state.value == VpnConnectionState.Disconnected)
            // The server list was fetched again with the traffic: it offers what the used-up traffic leaves.
            waitFor { app.container.serverRepository.groupedServerSnapshot.value?.networkAccess?.mode == "shared_only" }
        }
    }

    @Test
    fun aNodeThatGoesOfflineAsItsTunnelComesUpIsConnectedAgain() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            val connect = "/api/v1/client/connect"
            val servers = "/api/v1/client/servers"
            backend.stub("POST", "hold", """{"path": "$connect"}""")
            tap("elteto.home.power")
            waitFor { backend.stub("GET", "hold?path=$connect").contains("\"waiting\": 1") }
            // Frankfurt 1 goes offline before the backend takes its connect report; the app starts the
            // connection again, and the node is back by the time the restart looks at the servers.
            backend.stub("POST", "nodes", """{"node_id": "de1-vless", "status": "offline"}""")
            backend.stub("POST", "hold", """{"path": "$servers"}""")
            backend.stub("POST", "hold", """{"path": "$connect", "release": true}""")
            waitFor { !backend.stub("GET", "hold?path=$servers").contains("\"waiting\": 0") }
            backend.stub("POST", "nodes", """{"node_id": "de1-vless", "status": "online"}""")
            backend.stub("POST", "hold", """{"path": "$servers", "release": true}""")
            waitFor { text("Your traffic goes through the VPN.") }
            assertTrue(text("Frankfurt 1") && !compose.textShown("is unavailable right now"))
            assertEquals(listOf("de1-vless"), backend.records("connects").map { it.getString("node_id") })
        }
    }

    @Test
    fun anUnreachableServiceShowsTheNetworkNoticeUntilARecheckReachesIt() {
        ShadowVpnService.setPrepareResult(null)
        val port = backend.port
        openHome {
            backend.close()
            tap("elteto.home.power")
            waitFor { shownInList("elteto.network.notice") }
            assertTrue(text("Disconnected"))
            // The service is back: the notice stays until it is checked again, at a clock change
            backend = BackendStandIn.start(port)
            app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
            waitFor { !shownInList("elteto.network.notice") }
            // or 30 s on.
            backend.close()
            tap("elteto.home.power")
            waitFor { shownInList("elteto.network.notice") }
            backend = BackendStandIn.start(port)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
            waitFor { !shownInList("elteto.network.notice") }
        }
    }

    @Test
    fun aKillSwitchBlockLeftByTheLastProcessIsNotShownAsConnected() {
        // The last app process ended while the kill switch held the tunnel after recovery ran out; the VPN
        // network is still up.
        val config = VpnNodeConfig("de1-vless", "Frankfurt 1", "127.0.0.1", 443)
        runBlocking { VpnSessionStore(app).save(PersistedVpnSession("srv-de-1", "Frankfurt 1", "de1-vless", config, lastKnownState = "recovery_blocked")) }
        addVpnNetwork(app)
        openHome {
            waitFor { app.container.connectionSessionCoordinator.uiState.value.recoveryLimitBlocked }
            assertTrue(text("Disconnected") && !compose.tagShown("elteto.home.status.pill.connected"))
        }
    }

    @Test
    fun aLeftoverTunnelOfTheLastProcessIsStoppedAndHomeSaysWhetherItWent() {
        // The last app process ended while its VPN service kept the tunnel: the device's network is this app's VPN.
        val vpn = addVpnNetwork(app, active = true)
        val services = shadowOf(app.getSystemService(ActivityManager::class.java))
        services.setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, EltetoVpnService::class.java) }))
        openHome {
            // The stop can't take this network down: Home's notice offers to retry the stop (O2), which this time
            // takes it down, and then offers to reconnect (O1).
            waitFor { shownInList("elteto.network.notice") && text("Retry") }
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).removeNetwork(vpn)
            services.setServices(emptyList())
            tap("elteto.network.retry")
            waitFor { shownInList("elteto.network.notice") && text("Reconnect") }
        }
    }

    @Test
    fun aConnectCarriesARequestIdAndTheOwnershipCapabilityWhileTheConfigEnablesOwnership() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
            // The backend turns ownership off; the app takes the config when it comes back.
            backend.stub("POST", "config", """{"feature_flags": {"connection_ownership_enabled": false}}""")
            home.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            home.moveToState(Lifecycle.State.RESUMED)
            waitFor { runBlocking { app.container.appPreferencesStore.connectionOwnershipEnabled.first() } == false }
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
            val (owned, plain) = backend.records("connects")
            assertTrue(owned.optString("request_id").isNotEmpty() && "connection_ownership_v1" in owned.getString("capabilities"))
            assertTrue(!plain.has("request_id") && "connection_ownership_v1" !in plain.getString("capabilities"))
        }
    }

    @Test
    fun comingBackToTheAppReportsTheClientsActivity() {
        openHome {
            leaveAndReturn()
            // Growth status and preferences are read, then the activity is reported (unlike a funnel event, with no event).
            waitFor { backend.records("activity").any { !it.has("event") } }
        }
    }

    @Test
    fun claimOnTheBoostCardConnectsThroughTheLease() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            // Only an activated grant opens the premium node to a guest; the tunnel carries its lease.
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(text("New York Pro"))
            assertTrue(app.container.vpnController.session.value?.boostConnectionGeneration != null)
            // The card counts down the active boost on its node.
            waitFor { shownInList("elteto.boost.reconnect") && compose.textShown("Switch high-speed server") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun theFirstQuickConnectTakesTheFirstExperienceBoostWhereTheBackendAutoActivatesIt() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "boost", """{"first_experience_auto_activate": true}""")
        openHome {
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.home.power")
            // The first-experience grant is claimed and the tunnel runs through its lease, whose generation is the
            // device's boost connection counter; the card counts the boost down.
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(text("New York Pro"))
            assertEquals(BoostLocalStore(app).currentConnectionGeneration(), app.container.vpnController.session.value?.boostConnectionGeneration)
            waitFor { shownInList("elteto.boost.reconnect") && compose.textShown("Switch high-speed server") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
            // The next quick connect claims nothing and takes a free server.
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(text("Frankfurt 1") && app.container.vpnController.session.value?.boostConnectionGeneration == null)
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun aBoostConnectWhoseRuleSetsCannotBeFetchedEndsWithTheCardsMessage() {
        ShadowVpnService.setPrepareResult(null)
        // Rules mode needs the China rule sets, and their host fails for now.
        File(app.filesDir, "geo").deleteRecursively()
        backend.stub("POST", "fail", """{"path": "/geo/geoip/geoip-cn.srs", "status": 503}""")
        openHome {
            chooseRoutingMode(RoutingMode.RULES)
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { compose.textShown("High speed is temporarily unavailable. Try again later.") }
            waitFor { text("Disconnected") }
            assertTrue(app.container.vpnController.session.value == null)
            chooseRoutingMode(RoutingMode.GLOBAL)
        }
    }

    @Test
    fun aRefusedActivationShowsWhatItsCodeMeansAndTheNextOneWarnsThatItStartsTheTimer() {
        ShadowVpnService.setPrepareResult(null)
        // For now the backend cannot provision the boost's node.
        backend.stub("POST", "boost", """{"provision_failed_node_ids": ["us1-vless"]}""")
        openHome {
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { shownInList("elteto.boost.activate") && compose.textShown("Could not reach the high speed server. Try again or pick another.") }
            backend.stub("POST", "boost", """{"provision_failed_node_ids": []}""")
            // The grant was tried once: this activation starts its timer, and the card says so.
            tap("elteto.boost.activate")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(text("New York Pro"))
            waitFor { shownInList("elteto.boost.reconnect") && compose.textShown("Starting now will start the timer.") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun aFallbackLeftBySignedOutAccountIsNotShownToTheNext() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            signIn("first@mail.test")
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { app.container.vpnController.session.value?.run { connectionId != null && boostConnectionGeneration != null } == true }
            val session = app.container.vpnController.session.value!!
            runBlocking { app.container.vpnController.requestBoostFallback(session.nodeId, session.boostConnectionGeneration!!) }
            waitFor { BoostLocalStore(app).peekFallbackEvent() != null }
            compose.onNodeWithTag("elteto.tab.account").performClick()
            tap("elteto.account.logout")
            waitFor { compose.tagShown("elteto.account.continue_same_account") }
            // Its boost records went with the account: the next one, back on Home, is shown nothing of them.
            waitFor { BoostLocalStore(app).peekFallbackEvent() == null }
            signIn("next@mail.test")
            compose.onNodeWithTag("elteto.tab.connect").performClick()
            waitFor { compose.tagShown("elteto.home.power") }
            assertTrue(app.container.boostCoordinator.ui.value.run { message == null && pendingExpiryPaywall == null } && !text("Choose Premium"))
        }
    }

    @Test
    fun backOnHomeTheBoostFallbackIsReportedAndTheExpiryPaywallOpensOnce() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            // Its connect report confirmed the lease, which now runs to its expiry rather than its activation deadline.
            // While the app is away the lease ends and the VPN service falls back to another node.
            waitFor { app.container.vpnController.session.value?.run { connectionId != null && boostConnectionGeneration != null } == true }
            val session = app.container.vpnController.session.value!!
            runBlocking { app.container.vpnController.requestBoostFallback(session.nodeId, session.boostConnectionGeneration!!) }
            waitFor { BoostLocalStore(app).peekFallbackEvent() != null }
            leaveAndReturn()
            // The lease's connection reaches the backend's disconnect reports, the first-experience
            // expiry its prompts, and the boost-expiry paywall opens.
            waitFor { backend.stub("GET", "records?kind=disconnects").contains("\"${session.connectionId}\"") }
            waitFor { backend.stub("GET", "records?kind=boost_prompts").contains("\"first_experience_expired\"") && text("Choose Premium") }
            // Its record is gone and nothing is left pending, so the next return opens it no more.
            assertTrue(BoostLocalStore(app).peekFallbackEvent() == null && app.container.boostCoordinator.ui.value.pendingExpiryPaywall == null)
        }
    }

    @Test
    fun heavyTrafficThroughTheBoostOpensThePaywallBackOnHome() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "config", """{"monetization": {"triggers": {"heavyTrafficThresholdBytes": 4096}}}""")
        openHome {
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            // Apps move more than the heavy-traffic threshold through the tunnel.
            FileOutputStream(ShadowVpnServiceBuilder.tun!!.fileDescriptor).write(ByteArray(8192))
            waitFor { app.container.connectionSessionCoordinator.currentTraffic.totalBytesSent >= 8192 }
            leaveAndReturn()
            waitFor { backend.stub("GET", "records?kind=boost_prompts").contains("\"heavy_traffic\"") && text("Choose Premium") }
        }
    }

    @Test
    fun quickConnectWithAutoSelectShowsItsStagesThenThePromptWhenEveryRouteFails() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
        // No route forwards anything, so each candidate fails its check after connecting.
        backend.stub("POST", "route", """{"down": true}""")
        openHome {
            tap("elteto.home.power")
            waitFor { shownInList("elteto.auto_select.progress") }
            waitFor { shownInList("elteto.auto_select.prompt") }
            assertTrue(compose.textShown("Automatically tried 2 routes."))
            assertTrue(text("Disconnected"))
            tap("elteto.auto_select.decline")
            waitFor { !compose.tagShown("elteto.auto_select.prompt") }
        }
    }

    @Test
    fun aServerListRefreshedDuringAnAutomaticRunIsTheOneItTriesFrom() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
        backend.stub("POST", "route", """{"down": true}""")
        val test = app.container.connectionSessionCoordinator.sharedNodeQuickTestSession
        openHome {
            tap("elteto.home.power")
            waitFor { test.state.currentNodeId != null }
            // The other candidate's node goes off line, and the app, back in front, fetches the list again.
            val other = listOf("de1-vless", "nl1-vless").single { it != test.state.currentNodeId }
            backend.stub("POST", "nodes", """{"node_id": "$other", "status": "offline"}""")
            leaveAndReturn()
            waitFor { shownInList("elteto.auto_select.prompt") }
            assertTrue(compose.textShown("Automatically tried 1 route."))
        }
    }

    @Test
    fun anAutomaticRouteFailingItsCheckWhileTheWifiBeneathHasLostItsInternetEndsWithoutTryingAnother() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
        backend.stub("POST", "route", """{"down": true}""")
        openHome {
            tap("elteto.home.power")
            waitFor { app.container.vpnController.state.value is VpnConnectionState.Connected }
            // Before the first route's check, this app's VPN becomes the device's network, and the Wi-Fi beneath it
            // loses its internet.
            val wifi = app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!
            val vpn = addVpnNetwork(app, active = true)
            val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
            connectivity.setNetworkCapabilities(wifi, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED)
            })
            // The failed check is the device's, not the route's: the tunnel stops (the system takes its network
            // away), Home shows the network notice, and no other route is tried.
            waitFor { shadowOf(service!!.get()).isStoppedBySelf }
            connectivity.removeNetwork(vpn)
            service!!.destroy()
            service = null
            waitFor { shownInList("elteto.network.notice") && text("Disconnected") }
            assertTrue(!shownInList("elteto.auto_select.prompt"))
        }
    }

    @Test
    fun autoSelectChosenInServersMakesThePowerButtonSelectAutomatically() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
        openHome {
            // This user picked Amsterdam 1 by hand before, then chooses Auto-select in Servers.
            runBlocking { app.container.appPreferencesStore.selectManualServer("srv-nl-1") }
            compose.onNodeWithTag("elteto.tab.servers").performClick()
            waitFor { compose.tagShown("elteto.servers.auto_select") }
            compose.onNodeWithTag("elteto.servers.auto_select").performClick()
            waitFor { compose.tagShown("elteto.home.power") }
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            assertTrue(app.container.vpnController.session.value?.automaticPool == "independent")
            // Nothing answers at Frankfurt 1's pre-probe endpoint: the dead candidate reaches the backend's node observations.
            waitFor { backend.stub("GET", "records?kind=node_observations").contains("\"de1-vless\"") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun aRecoveryRequestFromTheVpnProcessRebuildsTheSession() {
        ShadowVpnService.setPrepareResult(null)
        backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
        bindConnectionRecovery()
        openHome {
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            val connects = { Regex("\"node_id\"").findAll(backend.stub("GET", "records?kind=connects")).count() }
            val before = connects()
            restartVpnProcess()
            // Home holds the connection as recovering until the recovered tunnel is the runtime's.
            waitFor { app.container.connectionSessionCoordinator.uiState.value.recoveringConnection }
            waitFor { connects() > before && compose.tagShown("elteto.home.status.pill.connected") }
            // The recovered tunnel passed its check: the controller is told, to reset its reconnect budget once it holds.
            waitFor { (app.container.vpnController as DefaultVpnController).stableValidationJob?.isActive == true }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun aManualTunnelThatTheSystemRestartsStaysConnected() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            // Apps use the tunnel, so the app follows the runtime's command stream.
            FileOutputStream(ShadowVpnServiceBuilder.tun!!.fileDescriptor).write(ByteArray(4096))
            waitFor { app.container.connectionSessionCoordinator.currentTraffic.totalBytesSent >= 4096 }
            // The VPN process dies and the system restarts its sticky service, which restores the manual tunnel itself:
            // the shade passes through Reconnecting and Connecting until the new tunnel is up.
            val tun = ShadowVpnServiceBuilder.tun
            service!!.destroy()
            service = Robolectric.buildService(EltetoVpnService::class.java).create().also { it.get().onStartCommand(null, 0, 2) }
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            waitFor { ShadowVpnServiceBuilder.tun != tun && VpnRuntimeCoordinator.state.value is VpnConnectionState.Connected }
            // The notification follows the runtime's phases on the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            // The old stream's exit check confirms within a second; Home and the notification stay on the restored tunnel.
            val checkedUntil = System.currentTimeMillis() + 3_000
            waitFor {
                assertTrue(compose.tagShown("elteto.home.status.pill.connected"))
                assertEquals("Connected · Frankfurt 1", notifications.getNotification(4001)?.extras?.getString(Notification.EXTRA_TEXT))
                System.currentTimeMillis() > checkedUntil
            }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun aBoostLeaseRestartedByTheSystemRecoversOverItsNodesThenFallsBackToAFreeQuickConnect() {
        ShadowVpnService.setPrepareResult(null)
        bindConnectionRecovery()
        // This user lets the app choose connections, so the boost's lease is an automatic one.
        chooseAutomatically()
        openHome {
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            val connects = { Regex("\"us1-vless\"").findAll(backend.stub("GET", "records?kind=connects")).count() }
            val before = connects()
            // The lease's recovery runs over the lease's own nodes, in its "boost" pool.
            restartVpnProcess()
            waitFor { connects() > before && compose.tagShown("elteto.home.status.pill.connected") }
            assertEquals("boost", app.container.vpnController.session.value?.automaticPool)
            assertTrue(text("New York Pro"))
            // The boost is withdrawn while the VPN process is down again: no node of the lease can be had, and
            // the recovery ends on a free quick connect.
            backend.stub("POST", "config", """{"feature_flags": {"boost_enabled": false}}""")
            restartVpnProcess()
            waitFor {
                app.container.vpnController.session.value?.automaticPool == "independent" && compose.tagShown("elteto.home.status.pill.connected")
            }
            assertTrue(text("Frankfurt 1"))
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun theFreeSharedNodeTestReportsTheNodesObservationAndProbe() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            // Free traffic is used up, so quick connect runs the backend's shared-node plan.
            val token = guestToken()
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            backend.stub("POST", "route", """{"down": true}""")
            tap("elteto.home.power")
            waitFor { shownInList("elteto.auto_select.progress") }
            // The only shared node forwards nothing: its observation reaches the backend and the test ends.
            waitFor { shownInList("elteto.ladder.retry") }
            waitFor { backend.stub("GET", "records?kind=node_observations").contains("\"sh1-vless\"") }
            // With the route back, Switch route runs the test again and the node's quality probe is accepted.
            backend.stub("POST", "route", """{"down": false}""")
            tap("elteto.ladder.retry.now")
            waitFor { shownInList("elteto.home.status.pill.connected") }
            assertTrue(text("Shared Europe"))
            waitFor { backend.stub("GET", "records?kind=node_probes").contains("\"accepted\": true") }
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun anInterruptedFreeSharedSessionIsRedialledWhenTheNetworkAllowsUntilTheUserStops() {
        ShadowVpnService.setPrepareResult(null)
        val coordinator = app.container.connectionSessionCoordinator
        openHome {
            val token = guestToken()
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            val dials = { backend.records("connects").count { it.getString("node_id") == "sh1-vless" } }
            val validated = { n: Int -> dials() == n && coordinator.uiState.value.hasValidatedConnection && coordinator.activeBackendConnection != null }
            tap("elteto.home.power")
            waitFor { validated(1) }
            assertTrue(text("Shared Europe"))
            // The shared node drops the session while the device is online: it is dialled again a moment later.
            VpnRuntimeCoordinator.updateDisconnected("read: connection reset by peer")
            waitFor { validated(2) }
            // Dropped while the device is offline, it is dialled once the network is back.
            network(online = false)
            VpnRuntimeCoordinator.updateDisconnected("read: connection reset by peer")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertFalse(coordinator.uiState.value.pendingConnectAction)
            network(online = true)
            waitFor { validated(3) }
            // After the user's stop a returning network dials nothing.
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
            network(online = false)
            network(online = true)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            assertFalse(coordinator.uiState.value.pendingConnectAction)
        }
    }

    @Test
    fun theLaddersTurnOnAutoSelectChoosesAutomaticallyAndRetries() {
        ShadowVpnService.setPrepareResult(null)
        // This user chose servers by hand before.
        runBlocking { app.container.appPreferencesStore.selectManualServer(null) }
        openHome {
            val token = guestToken()
            backend.stub("POST", "accounts", """{"token": "$token", "exhausted": true}""")
            backend.stub("POST", "route", """{"down": true}""")
            tap("elteto.home.power")
            waitFor { shownInList("elteto.ladder.retry") }
            // The backend now offers automatic selection, which the ladder offers once the app is back.
            backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
            backend.stub("POST", "route", """{"down": false}""")
            home.moveToState(Lifecycle.State.CREATED)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            home.moveToState(Lifecycle.State.RESUMED)
            waitFor { shownInList("elteto.ladder.retry.auto_select") }
            tap("elteto.ladder.retry.auto_select")
            waitFor { shownInList("elteto.home.status.pill.connected") }
            assertTrue(app.container.vpnController.session.value?.automaticPool == "free_shared")
            assertTrue(runBlocking { app.container.appPreferencesStore.connectionMode.first() } == "auto")
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun aGuestAtTheTenthConnectionIsAskedToLinkAnEmail() {
        ShadowVpnService.setPrepareResult(null)
        runBlocking { app.container.appPreferencesStore.setSuccessfulConnectionCount(9) }
        openHome {
            tap("elteto.home.power")
            waitFor { shownInList("elteto.home.email_prompt") }
            shownInList("elteto.home.power")
            tap("elteto.home.power")
            waitFor { text("Disconnected") && shownInList("elteto.home.email_prompt") }
            tap("elteto.home.email_prompt.link")
            // The email screen opens on linking this guest's device, not on signing in.
            waitFor { text("Complete association with a 6-digit email code to sync and protect this device.") }
        }
    }

    @Test
    fun aRoutingChangeUnderTheLiveTunnelIsReappliedFromHome() {
        ShadowVpnService.setPrepareResult(null)
        openHome {
            fun chooseAndReapply(mode: RoutingMode) {
                chooseRoutingMode(mode)
                waitFor { shownInList("elteto.home.routing.reapply") }
                tap("elteto.home.routing.reapply")
                waitFor { "com.elteto.core.vpn.runtime.singbox.RELOAD_ROUTING" in serviceActions }
                // The service can't swap the routing in place, so the tunnel is connected again with the new mode.
                waitFor {
                    app.container.vpnController.session.value?.config?.routingProfile?.mode == mode &&
                        compose.tagShown("elteto.home.status.pill.connected") && !shownInList("elteto.home.routing.reapply")
                }
                shownInList("elteto.home.power")
            }
            tap("elteto.home.power")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            chooseAndReapply(RoutingMode.RULES)
            tap("elteto.home.power")
            waitFor { text("Disconnected") }

            // A boost tunnel is connected again through a new lease of its grant, on the same server.
            waitFor { shownInList("elteto.boost.claim") }
            tap("elteto.boost.claim")
            waitFor { compose.tagShown("elteto.home.status.pill.connected") }
            val lease = app.container.vpnController.session.value?.boostConnectionGeneration!!
            chooseAndReapply(RoutingMode.GLOBAL)
            assertTrue(text("New York Pro") && app.container.vpnController.session.value?.boostConnectionGeneration!! > lease)
            tap("elteto.home.power")
            waitFor { text("Disconnected") }
        }
    }

    @Test
    fun trafficPastNinetyPercentShowsTheConversionCardAndWarnsOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun warnings() = notifications.allNotifications.filter { it.channelId == "elteto_traffic_alerts" }
        openHome {
            val token = guestToken()
            val limit = Regex("\"traffic_limit\": *(\\d+)").find(backend.stub("POST", "accounts", """{"token": "$token"}"""))!!
                .groupValues[1].toLong()
            // The guest used 91% of the free traffic and comes back to the app.
            backend.stub("POST", "accounts", """{"token": "$token", "traffic_used": ${limit * 91 / 100}}""")
            leaveAndReturn()
            waitFor { shownInList("elteto.direct.conversion.prompt") && warnings().size == 1 }
            assertTrue(text("Free traffic is nearly used"))

            // Swiped away; at 95% the next return raises no second warning in this quota cycle.
            NotificationManagerCompat.from(app).cancelAll()
            backend.stub("POST", "accounts", """{"token": "$token", "traffic_used": ${limit * 95 / 100}}""")
            leaveAndReturn()
            waitFor {
                runBlocking { app.container.appPreferencesStore.directConversionFrequencyState.first() }
                    .orEmpty().contains("\"last_traffic_used\":${limit * 95 / 100}")
            }
            assertTrue(warnings().isEmpty())
        }
    }

    @Test
    fun aPromoThatEndsOpensThePromoExpiredSheetOnHomeOnceTheVpnGuidanceCloses() {
        // The last tunnel was stopped under an always-on VPN setting since the device booted, so Home opens with the
        // system-VPN guidance.
        Settings.Global.putInt(app.contentResolver, Settings.Global.BOOT_COUNT, 1)
        SystemVpnPolicyState.writeStopSnapshot(app, alwaysOn = true, lockdown = false)
        openHome {
            waitFor { compose.tagShown("elteto.system_vpn.guidance") && runBlocking { app.container.appPreferencesStore.directCheckoutRemoteFlag().first() } }
            // The guest redeems a promo code.
            compose.tapTag("elteto.tab.account", scroll = false)
            compose.tapTag("elteto.account.redeem")
            waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasSetTextAction()).performTextReplacement("WELCOME7")
            compose.onNodeWithText("Redeem").performClick()
            waitFor { compose.textShown("Reward unlocked") }
            compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("elteto.account.redeem.dialog")))[0].performClick()
            // The promo ends at the backend; the profile's refresh finds no premium access left.
            backend.stub("POST", "accounts", """{"token": "${guestToken()}", "end_promo": true}""")
            compose.tapTag("elteto.account.refresh")
            waitFor { app.container.connectionSessionCoordinator.uiState.value.showTrafficPaywall }
            // On Home the sheet waits while the guidance shows, and opens once it is closed.
            compose.tapTag("elteto.tab.connect", scroll = false)
            waitFor { compose.tagShown("elteto.screen.home") }
            val expired = "Keep unlimited traffic after your promotional access ended."
            assertFalse(compose.textShown(expired))
            compose.onNodeWithText("Later").performClick()
            waitFor { compose.textShown(expired) }
            // Closed, it leaves Home its promo-expired conversion card.
            compose.onNodeWithContentDescription("Close").performClick()
            waitFor { !compose.textShown(expired) && shownInList("elteto.direct.conversion.prompt") }
        }
    }

    @Test
    fun aReactivationDialogHoldsTheConversionCardBackUntilItCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun warnings() = notifications.allNotifications.filter { it.channelId == "elteto_traffic_alerts" }
        openHome { activity ->
            val token = guestToken()
            val limit = Regex("\"traffic_limit\": *(\\d+)").find(backend.stub("POST", "accounts", """{"token": "$token"}"""))!!
                .groupValues[1].toLong()
            // Back in the app with 91% of the free traffic used, the guest opens a reactivation offer's link before the
            // traffic state comes; the offer's dialog holds the conversion card and its warning back until it closes.
            // The usage is set once the return's traffic request is held, so no answer that the start is still
            // waiting for can bring it before the link.
            val traffic = "/api/v1/client/traffic-state"
            backend.stub("POST", "hold", """{"path": "$traffic"}""")
            leaveAndReturn()
            waitFor { backend.stub("GET", "hold?path=$traffic").contains("\"waiting\": 1") }
            backend.stub("POST", "accounts", """{"token": "$token", "traffic_used": ${limit * 91 / 100}}""")
            val launch = activity.intent
            val offer = Uri.parse("exampleapp://growth/reactivation?offer_id=${UUID.randomUUID()}")
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, Intent(Intent.ACTION_VIEW, offer))
            // ActivityScenario follows the activity by the intent that started it, which MainActivity set to the link's.
            activity.intent = launch
            waitFor { compose.tagShown("elteto.growth.reactivation.later") }
            backend.stub("POST", "hold", """{"path": "$traffic", "release": true}""")
            waitFor {
                runBlocking { app.container.appPreferencesStore.directConversionFrequencyState.first() }
                    .orEmpty().contains("\"last_traffic_used\":${limit * 91 / 100}")
            }
            val homeState = app.container.connectionSessionCoordinator.uiState
            assertTrue(homeState.value.directConversionEntrySource == null && warnings().isEmpty())
            compose.onNodeWithTag("elteto.growth.reactivation.later").performClick()
            waitFor { !compose.tagShown("elteto.growth.reactivation.later") && homeState.value.directConversionEntrySource != null && warnings().size == 1 }
        }
    }

    /** Launches the app as a person who has accepted privacy and onboarding, and waits for Home. */
    private fun openHome(block: (Activity) -> Unit) {
        runBlocking {
            app.container.appPreferencesStore.setPrivacyAccepted(true)
            app.container.appPreferencesStore.setOnboardingCompleted(true)
            // No server picked yet, as on a new install (the preferences outlive a test in this JVM).
            app.container.appPreferencesStore.setLastSelectedServerId(null)
        }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            home = scenario
            // The power button is enabled once the app's startup is ready.
            waitFor { compose.onAllNodes(hasTestTag("elteto.home.power") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            scenario.onActivity(block)
        }
    }

    /**
     * Apps keep sending through the tunnel and nothing comes back, until [done]; the app's clock moves
     * [step] with each traffic sample (a second, as on a device), and the VPN service takes its starts.
     */
    private fun stallUntil(step: Duration = Duration.ofSeconds(1), done: () -> Boolean) {
        val apps = FileOutputStream(ShadowVpnServiceBuilder.tun!!.fileDescriptor)
        val coordinator = app.container.connectionSessionCoordinator
        var seen = coordinator.tunnelTrafficSampleVersion.value
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "no stall outcome" }
            startServices()
            apps.write(ByteArray(64))
            val sample = coordinator.tunnelTrafficSampleVersion.value
            if (sample != seen) {
                seen = sample
                shadowOf(Looper.getMainLooper()).idleFor(step)
            } else {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
    }

    /** The system binds the app's recovery service when the VPN process asks for it. */
    private fun bindConnectionRecovery() {
        val recovery = ComponentName(app, ConnectionRecoveryService::class.java)
        val binder = Robolectric.buildService(ConnectionRecoveryService::class.java).create().get().onBind(Intent().setComponent(recovery))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(recovery), recovery, binder)
    }

    /** The VPN process dies and the system restarts its sticky service, which asks the app to recover. */
    private fun restartVpnProcess() {
        service!!.destroy()
        service = Robolectric.buildService(EltetoVpnService::class.java).create().also { it.get().onStartCommand(null, 0, 2) }
    }

    /** The backend offers automatic selection, and this person lets the app choose connections (Auto-select in Servers). */
    private fun chooseAutomatically() {
        backend.stub("POST", "config", """{"feature_flags": {"auto_select_enabled": true}}""")
        runBlocking { app.container.appPreferencesStore.selectAutomaticConnection() }
    }

    /** The device's network goes away, or comes back on Wi-Fi, as the system tells the app. */
    private fun network(online: Boolean) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        if (online) onValidatedWifi(app) else shadowOf(connectivity).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network)!!) }
        waitFor { app.container.networkTypeObserver.networkTypeLabel.value == if (online) "WiFi" else "Unknown" }
    }

    /** The user leaves the app for another and comes back to Home. */
    private fun leaveAndReturn() {
        home.moveToState(Lifecycle.State.CREATED)
        home.moveToState(Lifecycle.State.RESUMED)
    }

    /** The [field] of each disconnect report the backend took, in order. */
    private fun disconnects(field: String) =
        backend.records("disconnects").map { it.get(field).toString() }

    /** Signs in with an email code through the app's own auth repository, off the main thread, which keeps idling. */
    private fun signIn(email: String) {
        val work = CoroutineScope(Dispatchers.IO).async {
            val deviceId = app.container.deviceIdProvider.currentDeviceId()
            app.container.authRepository.sendEmailCode(email, deviceId)
            app.container.authRepository.verifyEmailCode(email, backend.emailCode(email), deviceId, "2.2.11")
        }
        waitFor { work.isCompleted }
        runBlocking { work.await() }
    }

    /** The guest session's token, once the app has signed in as a guest. */
    private fun guestToken(): String {
        waitFor { app.container.sessionRepository.sessionState.value is SessionState.Guest }
        return (app.container.sessionRepository.sessionState.value as SessionState.Guest).jwt
    }

    /** Chooses [mode] in the Account tab's routing dialog and goes back to Home. */
    private fun chooseRoutingMode(mode: RoutingMode) {
        compose.onNodeWithTag("elteto.tab.account").performClick()
        waitFor { compose.tagShown("elteto.account.routing_mode") }
        tap("elteto.account.routing_mode")
        waitFor { compose.tagShown("elteto.account.routing_mode.option.${mode.name.lowercase()}") }
        tap("elteto.account.routing_mode.option.${mode.name.lowercase()}")
        waitFor { !compose.tagShown("elteto.account.routing_mode.dialog") }
        compose.onNodeWithTag("elteto.tab.connect").performClick()
    }

    private fun tap(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    /** Scrolls Home's list to [tag] when the list holds it. */
    private fun shownInList(tag: String) =
        runCatching { compose.onNodeWithTag("elteto.screen.home").performScrollToNode(hasTestTag(tag)) }.isSuccess

    private fun text(value: String) = compose.textShown(value, substring = false)

    /** Idles the app and hands each service start to the VPN service, until [done]. */
    private fun waitFor(done: () -> Boolean) = compose.waitFor(eachRound = ::startServices) { done() }

    /** Hands the app's next service start to the VPN service. */
    private fun startServices() {
        shadowOf(app).nextStartedService?.let { intent ->
            serviceActions += intent.action
            service = service?.withIntent(intent)?.startCommand(0, 1)
                ?: Robolectric.buildService(EltetoVpnService::class.java, intent).create().startCommand(0, 1)
        }
    }
}
