package com.elteto.app

import android.Manifest
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.SessionState
import com.elteto.core.network.BuildConfig
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.tagShown
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager
import stubs.keystore.AndroidKeyStoreProvider

/**
 * Notifications, push, the update gate, diagnostics, feedback and telemetry, from MainActivity.
 * The tests share one process, whose telemetry and stores outlive a test: they run in name order,
 * telemetry first and the pending referral and the forced gate last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class NotificationsUpdateDiagnosticsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<EltetoApplication>()
    private lateinit var backend: BackendStandIn

    @Before
    fun start() {
        backend = BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port)
        AndroidKeyStoreProvider.install()
        onValidatedWifi(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stop() = backend.close()

    @Test
    fun aFreshInstallsAnalyticsWaitForTheConfigAndFollowConsent() {
        ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).use { scenario ->
            // With usage statistics on, app_install and the start's cold app_open, tracked as the
            // process started (before any config), reach the relay; the referral card's view goes
            // to Firebase Analytics.
            compose.tapTag("elteto.privacy.accept")
            compose.tapTag("elteto.onboarding.guest")
            compose.waitFor { relayed("app_install").isNotEmpty() && relayed("app_open").isNotEmpty() }
            val installId = relayed("app_install").single().getString("distinct_id")
            assertTrue(relayed("app_open").single().getJSONObject("properties").getBoolean("cold"))
            // Home is ready once its power button is enabled.
            compose.waitFor { onAllNodes(hasTestTag("elteto.home.power") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.tapTag("elteto.tab.account", scroll = false)
            compose.waitFor { tagShown("elteto.screen.account") }
            compose.onNodeWithTag("elteto.screen.account").performScrollToNode(hasTestTag("elteto.account.redeem"))
            compose.waitFor { FirebaseAnalytics.getInstance(app).loggedEvents.any { it.name == "referral_card_view" } }
            // The premium options' view is a funnel event at the backend, under the same install id.
            compose.tapTag("elteto.account.direct.premium_options")
            compose.waitFor { premiumOptionsViews().isNotEmpty() }
            assertEquals(installId, premiumOptionsViews().single().optString("install_id"))
            compose.onNodeWithContentDescription("Close").performClick()
            // Switched off, a changed setting reaches the relay no more.
            compose.tapTag("elteto.privacy.usage_analytics")
            compose.waitFor { !EltetoTelemetry.consentState.value.analyticsEnabled }
            compose.tapTag("elteto.account.kill_switch")
            compose.waitFor { runBlocking { app.container.appPreferencesStore.killSwitchEnabled.first() } }
            assertFalse(backend.stub("GET", "records?kind=analytics").contains("kill_switch"))
            // A funnel event now goes without the install id and says that consent is off.
            compose.tapTag("elteto.account.direct.premium_options")
            compose.waitFor { premiumOptionsViews().size == 2 }
            assertFalse(premiumOptionsViews().last().has("install_id"))
            assertFalse(premiumOptionsViews().last().getBoolean("analytics_consent"))
            compose.onNodeWithContentDescription("Close").performClick()
            // On again for the tests after this one, which share the process's telemetry.
            compose.tapTag("elteto.privacy.usage_analytics")
            compose.waitFor { EltetoTelemetry.consentState.value.analyticsEnabled }
            // Back from the background after the gap, the app_open is not cold.
            scenario.moveToState(Lifecycle.State.CREATED)
            EltetoTelemetry.store.lastBackgroundAtMillis -= TelemetryPolicy.APP_OPEN_FOREGROUND_GAP_MILLIS
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitFor { relayed("app_open").size == 2 }
            assertFalse(relayed("app_open").last().getJSONObject("properties").getBoolean("cold"))
        }
    }

    @Test
    fun notificationCenterOpensAMessageMarksAllReadAndHidesOne() {
        // The stand-in holds its welcome message and this one.
        backend.stub("POST", "messages", """{"title":"Second","body":"Two"}""")
        openHome {
            // The bell's badge counts both once the start has synced the message center.
            compose.waitFor { compose.onAllNodesWithText("2").fetchSemanticsNodes().isNotEmpty() }
            compose.tapTag("elteto.home.notifications", scroll = false)
            compose.waitFor { textShown("2 unread") }
            compose.onAllNodesWithText("Second")[0].performClick()
            compose.waitFor { textShown("Close") && textShown("1 unread") }
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Mark All Read").performScrollTo().performClick()
            compose.waitFor { textShown("0 unread") }
            compose.onNodeWithTag("elteto.screen.notifications").performScrollToNode(hasText("Welcome to Elteto"))
            compose.onNodeWithText("Welcome to Elteto").performClick()
            compose.waitFor { textShown("Hide") }
            compose.onNodeWithText("Hide").performClick()
            compose.waitFor { textShown("1 total") }
        }
        // The backend holds the same: the hidden one gone, the other read.
        val token = (app.container.sessionRepository.sessionState.value as SessionState.Guest).jwt
        val listed = URL("${backend.baseUrl}/api/v1/client/messages").openConnection()
            .apply { setRequestProperty("Authorization", "Bearer $token") }.getInputStream().use { it.readBytes().decodeToString() }
        assertTrue(listed, "Welcome" !in listed && "Second" in listed && Regex("\"unread_count\": *0\\b") in listed)
    }

    @Test
    fun tokenIsRegisteredAndAPushTapOpensItsRoute() {
        // FirebaseApp starts from the app's own resources (its local project setting).
        openHome {
            compose.waitFor {
                FirebaseApp.getApps(app).isNotEmpty() &&
                    backend.stub("GET", "records?kind=push_register").contains(FirebaseMessaging.getInstance().token.result)
            }
        }
        // The registration names the capabilities of this build, as the capabilities header does, boost's among them.
        val registered = backend.records("push_register").last()
        assertTrue("auto_select_v1" in registered.getJSONArray("capabilities").toString())
        assertTrue(registered.getString("capabilities_header").let { "auto_select_v1" in it && "boost_v1" in it })
        Robolectric.setupService(EltetoFirebaseMessagingService::class.java).onMessageReceived(
            RemoteMessage("m-1", mapOf("cta_deeplink" to "https://exampleapp.example/r/FRIEND2024"), RemoteMessage.Notification("Invite", "A friend invited you")),
        )
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap: Intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // The tap starts the app on the link: a guest is asked to sign in with the code filled in.
        ActivityScenario.launch<MainActivity>(tap).use {
            compose.waitFor { textShown("FRIEND2024") }
        }
    }

    @Test
    fun updateGateShowsForAForcedUpdateFromTheConfig() {
        backend.stub("POST", "config", """{"effective_app_version":{"min_supported_version":"9.0.0","force_update":true}}""")
        openApp {
            compose.waitFor { tagShown("elteto.update.force") }
        }
    }

    @Test
    fun requestedDiagnosticsGiveTheirCodeAndTheFeedbackFormSends() {
        backend.stub("POST", "config", """{"diagnostics_request":{"id":"dr-1","status":"pending"}}""")
        openHome {
            compose.tapTag("elteto.diagnostics.upload", scroll = false)
            compose.waitFor { tagShown("elteto.diagnostics.code") }
            val code = compose.onNodeWithTag("elteto.diagnostics.code").fetchSemanticsNode().config[SemanticsProperties.Text].single().text
            assertTrue(backend.stub("GET", "records?kind=diagnostics").contains(code))
            compose.tapTag("elteto.diagnostics.close", scroll = false)

            // The server list goes stale and the Servers screen's reads of it fail: the network notices it holds back
            // are logged, and the feedback form's logs carry them.
            backend.stub("POST", "fail", """{"path":"/api/v1/client/servers","status":503}""")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            compose.tapTag("elteto.tab.servers", scroll = false)
            compose.waitFor(eachRound = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }) {
                textShown("Couldn't refresh servers. Showing your last list.")
            }
            compose.tapTag("elteto.tab.account", scroll = false)
            compose.tapTag("elteto.account.feedback")
            compose.waitFor { tagShown("elteto.feedback.subject") }
            compose.onNodeWithTag("elteto.feedback.subject").performTextInput("Slow")
            compose.onNodeWithTag("elteto.feedback.message").performTextInput("Pages load slowly")
            compose.tapTag("elteto.feedback.submit", scroll = false)
            compose.waitFor { tagShown("elteto.diagnostics.code") && !tagShown("elteto.feedback.dialog") }
            assertTrue(backend.stub("GET", "records?kind=feedback").contains("Pages load slowly"))
            assertTrue(backend.records("diagnostics").last().getJSONArray("events").toString().contains("network_error_suppressed"))
        }
    }

    @Test
    fun analyticsAndACrashReachTheRelays() {
        // The tunnel's process crashed before this start.
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setProcessName("${app.packageName}:vpn").setPid(4321)
                .setReason(ApplicationExitInfo.REASON_CRASH).setTimestamp(System.currentTimeMillis()).build(),
        )
        openHome {
            // It is tracked and sent to the crash relay once the config allows.
            compose.waitFor { relayed("tunnel_abnormal_exit").isNotEmpty() && backend.records("crash").isNotEmpty() }
            assertEquals("crash", relayed("tunnel_abnormal_exit").single().getJSONObject("properties").getString("reason"))
            // The config allows analytics; a changed setting is an event.
            compose.tapTag("elteto.tab.account", scroll = false)
            compose.tapTag("elteto.account.kill_switch")
            compose.waitFor { backend.stub("GET", "records?kind=analytics").contains("kill_switch") }
            Thread { throw IllegalStateException("crash for the relay") }.apply { start(); join() }
            compose.waitFor { backend.records("crash").size == 2 }
        }
    }

    @Test
    fun signingInToAnotherAccountShowsItsMessages() {
        // Another account, made on another device, has a message of its own.
        val email = "other@mail.test"
        fun post(path: String, body: String) = (URL("${backend.baseUrl}/api/v1/$path").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }
            check(responseCode == 200) { "$path: $responseCode" }
        }
        post("auth/request-code", """{"email":"$email"}""")
        post("auth/verify-code", """{"email":"$email","code":"${backend.emailCode(email)}","device_id":"other-device","app_version":"2.2.11"}""")
        backend.stub("POST", "messages", """{"title":"Only yours","body":"For you","email":"$email"}""")
        openHome {
            compose.tapTag("elteto.home.notifications", scroll = false)
            compose.waitFor { textShown("1 total") }
            compose.onNodeWithText("Back to Home").performScrollTo().performClick()
            // This device signs in to that account.
            val signedIn = Thread {
                runBlocking {
                    val deviceId = app.container.deviceIdProvider.currentDeviceId()
                    app.container.authRepository.sendEmailCode(email, deviceId)
                    app.container.authRepository.verifyEmailCode(email, backend.emailCode(email), deviceId, "2.2.11")
                }
            }.apply { start() }
            compose.waitFor { !signedIn.isAlive }
            compose.tapTag("elteto.home.notifications", scroll = false)
            compose.waitFor { textShown("2 total") && textShown("Only yours") }
        }
    }

    /** The analytics relay's events named [event]. */
    private fun relayed(event: String) = backend.records("analytics").map { it.getJSONObject("event") }.filter { it.getString("event") == event }

    /** The views of the Account's premium options, as funnel events at the backend's activity endpoint. */
    private fun premiumOptionsViews() = backend.records("activity").filter { it.optString("event") == "paywall_shown" && it.optString("trigger") == "account" }

    /** Launches the app as a person who has accepted privacy and onboarding. */
    private fun openApp(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!, block: () -> Unit) {
        runBlocking {
            app.container.appPreferencesStore.setPrivacyAccepted(true)
            app.container.appPreferencesStore.setOnboardingCompleted(true)
        }
        ActivityScenario.launch<MainActivity>(intent).use { block() }
    }

    /** Home takes taps once the startup is ready (its power button is enabled); while it boots, the same shell ignores them. */
    private fun openHome(block: () -> Unit) = openApp {
        compose.waitFor { onAllNodes(hasTestTag("elteto.home.power") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        block()
    }
}
