/*
 * Runs the VPN service and controller under Robolectric with a shadowed VpnService builder, and
 * follows the state flow and the foreground notification through connect, disconnect from the
 * notification, disconnect from the app and an engine config refusal. Robolectric does not start
 * services on its own, so drive pumps queued start intents into one ServiceController kept in
 * service, idles the main looper and waits for a condition. The @Before step grants VPN consent
 * and registers a launcher activity so the notification can point at it.
 */
package com.elteto.core.vpn.runtime.singbox

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.TrafficSyncStore
import com.elteto.core.storage.VpnSessionStore
import com.elteto.testing.ShadowVpnServiceBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class])
class VpnRuntimeTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Re-read on each use, since the system service is looked up through the application every
     * time.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Built by drive from the first start intent and replaced with null once the service is
     * destroyed, so the next start builds a new one.
     */
    private var service: ServiceController<EltetoVpnService>? = null

    // The node config the backend stand-in serves for de1-vless.
    private val node = VpnNodeConfig(
        nodeId = "de1-vless",
        serverName = "Frankfurt 1",
        host = "127.0.0.1",
        port = 24431,
        uuid = "44829d5c-225e-40c4-aa4e-46470b57f731",
        publicKey = "5yHw9z7wVZY1gw3e_QerMyI7iAK4efm53YQNN30-3R8",
        shortId = "d73c17ce",
        sni = "www.example.com",
        flow = "xtls-rprx-vision",
        fingerprint = "chrome",
        dns = "https://1.1.1.1/dns-query",
    )
    private val server = GroupedServer(
        id = "srv-de-1", name = "Frankfurt 1", country = "DE", city = "Frankfurt", host = "127.0.0.1", status = "online",
    )

    @Before
    fun grantConsent() {
        // The person has granted VPN consent; the app's launcher activity opens from the notification.
        ShadowVpnService.setPrepareResult(null)
        val launcher = ComponentName(app, "com.elteto.app.MainActivity")
        // The launcher entry lets the service resolve the activity its notification opens.
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
    }

    @Test
    fun connectsWithANotificationAndStopsFromItsDisconnectActionAndFromTheApp() {
        // Built over real stores, so connect reads the app's saved preferences and session state.
        val controller = DefaultVpnController(app, AppPreferencesStore(app), VpnSessionStore(app), TrafficSyncStore(app))

        // The service posts the connected phase just after it publishes the state.
        drive({ controller.connect(server, node) }) {
            controller.state.value is VpnConnectionState.Connected && shownText() == "Connected · Frankfurt 1"
        }
        // The service runs in the foreground under notification 4001.
        assertEquals(4001, shadowOf(service!!.get()).lastForegroundNotificationId)
        val shown = notifications.getNotification(4001)
        val disconnect = shown.actions.single()
        assertEquals("Disconnect", disconnect.title)

        // The action's saved intent is delivered as a second start command, as tapping Disconnect
        // would.
        service!!.withIntent(shadowOf(disconnect.actionIntent).savedIntent).startCommand(0, 2)
        // The service stops itself and removes its notification.
        drive({}) { shadowOf(service!!.get()).isStoppedBySelf && notifications.getNotification(4001) == null }
        assertNull(notifications.getNotification(4001))
        // The system destroys the stopped service; the app sees its engine go.
        service!!.destroy()
        service = null
        drive({}) { controller.state.value == VpnConnectionState.Disconnected }

        // A connect the person starts again clears their earlier stop first.
        controller.clearSystemRevoke()
        drive({ controller.connect(server, node) }) { controller.state.value is VpnConnectionState.Connected }
        drive({ controller.disconnect() }) { controller.state.value == VpnConnectionState.Disconnected }
        // A disconnect from the app also ends with the service stopping itself.
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        assertNull(notifications.getNotification(4001))
    }

    @Test
    fun aConfigTheEngineRejectsEndsInTheFailedState() {
        // The config has a tun inbound but no outbounds, which the engine refuses.
        val connect = EltetoVpnService.connectIntent(app, "Frankfurt 1", "de1-vless", """{"inbounds": [{"type": "tun"}]}""")
        // Only queued here; drive hands it to the service.
        app.startService(connect)
        // The service publishes the failure before it stops itself, so wait for both.
        drive({}) {
            VpnRuntimeCoordinator.state.value is VpnConnectionState.Failed &&
                service?.let { shadowOf(it.get()).isStoppedBySelf } == true
        }
        // The failure reason reaches the shared coordinator state.
        assertEquals("missing outbounds", (VpnRuntimeCoordinator.state.value as VpnConnectionState.Failed).reason)
        assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
    }

    /**
     * Null when notification 4001 is not showing or has no text.
     */
    private fun shownText() = notifications.getNotification(4001)?.extras?.getString(Notification.EXTRA_TEXT)

    /** Runs [action] off the main thread and hands every service start to the service, until [done]. */
    private fun drive(action: suspend () -> Unit, done: () -> Boolean) {
        // The action runs on IO so it can suspend while this thread keeps pumping the main looper.
        val job = GlobalScope.async(Dispatchers.IO) { action() }
        val deadline = System.currentTimeMillis() + 15_000
        // Exits only once the action has finished and the condition holds.
        while (!(job.isCompleted && done())) {
            // A failed action is thrown here instead of looping until the deadline.
            if (job.isCompleted) job.getCompletionExceptionOrNull()?.let { throw it }
            // After 15 seconds the state and notification text go into the timeout message.
            check(System.currentTimeMillis() < deadline) { "timed out in ${VpnRuntimeCoordinator.state.value}, notification: ${shownText()}" }
            // Each queued start goes to the existing service, or creates one on the first start.
            shadowOf(app).nextStartedService?.let { intent ->
                service = service?.withIntent(intent)?.startCommand(0, 1)
                    ?: Robolectric.buildService(EltetoVpnService::class.java, intent).create().startCommand(0, 1)
            }
            shadowOf(Looper.getMainLooper()).idle()
            // Leaves the IO threads time to progress between pumps.
            Thread.sleep(10)
        }
        // A final idle runs anything the last pass posted.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
