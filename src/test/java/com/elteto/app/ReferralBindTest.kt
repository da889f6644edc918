package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.data.DefaultProfileRepository
import com.elteto.core.data.DefaultReferralRepository
import com.elteto.core.data.DefaultSubscriptionRepository
import com.elteto.core.data.DefaultTrafficSyncRepository
import com.elteto.core.model.SessionState
import com.elteto.core.network.BuildConfig
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.TrafficSyncStore
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class ReferralBindTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Starts when JUnit builds the instance for each test and closes in stop. The view-model tests
     * point their own API services at its baseUrl.
     */
    private val backend = BackendStandIn.start()

    @After
    fun stop() = backend.close()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aDeepLinkedReferralCodeBindsAndClearsThePendingCode() {
        val deviceId = "device-${UUID.randomUUID()}"
        // Builds a client that always reports online and sends a guest snapshot with the given
        // token. It is called once with null to register, then again with the token that
        // registration returns.
        fun api(token: String?) = NetworkFactory.createApiService(
            networkStateProvider = { DeviceNetworkState.ONLINE },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
            baseUrl = backend.baseUrl,
        )
        val api = api(runBlocking { api(null).registerDevice(DeviceRegisterRequest(deviceId = deviceId, appVersion = "2.2.11")).token })
        val preferences = AppPreferencesStore(context)
        // The pending code is stored first so the last assertion can show that binding removed it.
        runBlocking { preferences.setPendingIncomingReferralCode("friend2024") }
        val service = ReferralBindingService(
            DefaultReferralRepository(api),
            DefaultProfileRepository(api),
            DefaultSubscriptionRepository(api, preferences),
            DefaultTrafficSyncRepository(TrafficSyncStore(context)),
            preferences,
        )
        val model = ReferralBindViewModelFactory(service, "friend2024").create(ReferralBindViewModel::class.java)
        model.submit()
        // Polls until the model reports success or an error. check throws once 20 seconds pass,
        // failing the test. Idling the main looper runs posted work, and the sleep gives network
        // threads time.
        val deadline = System.currentTimeMillis() + 20_000
        while (!model.uiState.value.isSuccess && model.uiState.value.errorMessage == null) {
            check(System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // On an error, successResult is null and this comparison fails.
        assertEquals(3, model.uiState.value.successResult?.rewardDays)
        assertNull(runBlocking { preferences.pendingIncomingReferralCode.first() })
    }

    @Test
    fun referralDetailsShowTheBackendsCountsAndClaim() = openApp {
        // The tabs take taps once the startup is ready (Home's power button is enabled).
        compose.waitFor { onAllNodes(hasTestTag("elteto.home.power") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.tapTag("elteto.tab.account", scroll = false)
        // The cast throws if the session is not a guest session.
        val token = (app.container.sessionRepository.sessionState.value as SessionState.Guest).jwt
        // Pulls the referral_code value out of the status JSON. The !! fails the test if the field
        // is missing.
        val code = Regex("\"referral_code\": *\"(\\w+)\"").find(call("GET", "client/referral/status", token))!!.groupValues[1]
        compose.waitFor { textShown(code) }
        // A friend on another device binds the code and completes the referral with a verified connection.
        val friend = Regex("\"token\": *\"([^\"]+)\"").find(
            call("POST", "client/register", null, """{"device_id":"device-${UUID.randomUUID()}","app_version":"2.2.11"}"""),
        )!!.groupValues[1]
        call("POST", "client/referral/bind", friend, """{"referral_code":"$code"}""")
        call("POST", "client/connect", friend, """{"node_id":"de1-vless"}""")
        val challenge = call("GET", "client/growth/status", friend)
        // Reads the challenge token and connection id from the friend's growth status and
        // destructures the two-element list.
        val (challengeToken, connection) = listOf("token", "connection_id").map { Regex("\"$it\": *\"([^\"]+)\"").find(challenge)!!.groupValues[1] }
        // Reporting the connection as verified with one HTTPS success completes the friend's
        // referral, which makes one completed referral and a claimable milestone.
        call("POST", "client/growth/connection-verifications", friend,
            """{"token":"$challengeToken","connection_id":"$connection","verified":true,"https_success_count":1}""")
        compose.onNodeWithText("Details").performScrollTo().performClick()
        compose.waitFor { textShown("1 completed · 0 pending") && textShown("Claim") }
        // The claimed milestone's confirmation shows once, on the claim and not again when the tab comes back.
        compose.onNodeWithText("Claim").performClick()
        // waitForIdle runs inside the condition so the toast posted by the claim is visible before
        // each check.
        compose.waitFor { waitForIdle(); ShadowToast.getTextOfLatestToast() == "Referral reward claimed: 7 Premium days." }
        // Share and Copy Code reach the analytics relay as feature uses and Firebase Analytics as referral shares.
        val details = hasAnyAncestor(hasTestTag("elteto.referral.details"))
        compose.onNode(hasText("Share") and details).performScrollTo().performClick()
        compose.onNode(hasText("Copy Code") and details).performScrollTo().performClick()
        // Both taps are logged under the key "share", so the wait ends when the relay has exactly
        // two such events.
        compose.waitFor {
            appBackend.records("analytics").map { it.getJSONObject("event") }
                .count { it.optString("event") == "feature_use" && it.getJSONObject("properties").optString("key") == "share" } == 2
        }
        assertEquals(listOf("share", "copy_code"), FirebaseAnalytics.getInstance(app).loggedEvents.filter { it.name == "referral_share" }.map { it.params.getString("method") })
        compose.onNode(hasText("Close") and details).performScrollTo().performClick()
        // Leaving the account tab and coming back shows it again. The toast count below then
        // proves the claim toast was not repeated.
        compose.tapTag("elteto.tab.connect", scroll = false)
        compose.tapTag("elteto.tab.account", scroll = false)
        compose.waitFor { textShown(code) }
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun aClaimThatEndsWhileAStatusLoadRunsKeepsItsRewardWhenTheLoadFails() {
        appBackend = backend
        fun register() = Regex("\"token\": *\"([^\"]+)\"").find(
            call("POST", "client/register", null, """{"device_id":"device-${UUID.randomUUID()}","app_version":"2.2.11"}"""),
        )!!.groupValues[1]
        val token = register()
        // Every request from this client carries the first guest's token, so the model acts for
        // the referrer.
        val api = NetworkFactory.createApiService(
            networkStateProvider = { DeviceNetworkState.ONLINE },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, "device-${UUID.randomUUID()}") },
            baseUrl = backend.baseUrl,
        )
        // A friend binds the guest's code and completes the referral, so the first milestone can be claimed.
        val code = Regex("\"referral_code\": *\"(\\w+)\"").find(call("GET", "client/referral/status", token))!!.groupValues[1]
        val friend = register()
        call("POST", "client/referral/bind", friend, """{"referral_code":"$code"}""")
        call("POST", "client/connect", friend, """{"node_id":"de1-vless"}""")
        val challenge = call("GET", "client/growth/status", friend)
        val (challengeToken, connection) = listOf("token", "connection_id").map { Regex("\"$it\": *\"([^\"]+)\"").find(challenge)!!.groupValues[1] }
        call("POST", "client/growth/connection-verifications", friend,
            """{"token":"$challengeToken","connection_id":"$connection","verified":true,"https_success_count":1}""")
        val model = ReferralViewModel(DefaultReferralRepository(api)) {}
        // Polls the model until done accepts its state. On timeout the message includes the last
        // state.
        fun await(done: (ReferralUiState) -> Boolean): ReferralUiState {
            val deadline = System.currentTimeMillis() + 20_000
            while (!done(model.uiState.value)) {
                check(System.currentTimeMillis() < deadline) { "state never matched: ${model.uiState.value}" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return model.uiState.value
        }
        // The status load waits at the stand-in while the reward is claimed, and then the connection drops.
        backend.stub("POST", "hold", """{"path":"/api/v1/client/referral/status"}""")
        model.refreshStatus()
        await { backend.stub("GET", "hold?path=/api/v1/client/referral/status").contains("\"waiting\": 1") }
        model.claimReward(1)
        // Waits until the claim has finished, either with a reward or with an error.
        await { !it.isClaiming && (it.successEvent != null || it.errorMessage != null) }
        backend.close()
        // After the failed load ends, the claim's reward of 7 days must still be in successEvent.
        assertEquals(7, await { !it.isLoading }.successEvent?.rewardDays)
    }

    @Test
    fun aGuestOpeningAnInviteLinkSignsUpIsBoundAndLandsHome() =
        openApp(Intent(Intent.ACTION_VIEW, Uri.parse("https://exampleapp.example/r/FRIEND2024"))) {
            // The link asks the guest to sign in with the code filled in.
            compose.waitFor { textShown("FRIEND2024") }
            compose.onNodeWithTag("elteto.email_auth.email").performTextInput("invited@mail.test")
            compose.tapTag("elteto.email_auth.send_code")
            compose.waitFor { Regex("\"code\": *\"\\d+\"") in emailCode() }
            compose.onNodeWithTag("elteto.email_auth.code").performTextInput(appBackend.emailCode("invited@mail.test"))
            // The same send_code button submits the entered code.
            compose.tapTag("elteto.email_auth.send_code")
            compose.waitFor { textShown("Tap to connect.") && ShadowToast.getTextOfLatestToast() == "Invite reward unlocked: 3 Premium days." }
        }

    /**
     * Set by openApp or by the claim test. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appBackend: BackendStandIn

    private fun emailCode() = appBackend.stub("GET", "email-codes?email=invited@mail.test")

    /** Calls the stand-in's API as [token]'s holder. */
    private fun call(method: String, path: String, token: String?, body: String? = null): String {
        val connection = URL("${appBackend.baseUrl}/api/v1/$path").openConnection() as HttpURLConnection
        connection.requestMethod = method
        // A null token sends no Authorization header, as registration needs.
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        // Any status of 300 or above fails the test with the path and the code.
        check(connection.responseCode < 300) { "$path: ${connection.responseCode}" }
        // The response body is read fully and decoded as UTF-8.
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    private val app = ApplicationProvider.getApplicationContext<EltetoApplication>()

    /** Starts the app from [intent] on a validated Wi-Fi network, as a guest who has accepted privacy and onboarding. */
    private fun openApp(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!, block: () -> Unit) {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            appBackend = backend
            // The keystore provider and the validated Wi-Fi network are set up before launch.
            AndroidKeyStoreProvider.install()
            onValidatedWifi(app)
            // Storing both flags before launch lets startup skip the privacy and onboarding
            // screens.
            runBlocking {
                app.container.appPreferencesStore.setPrivacyAccepted(true)
                app.container.appPreferencesStore.setOnboardingCompleted(true)
            }
            // The scenario closes when block returns or throws.
            ActivityScenario.launch<MainActivity>(intent).use { block() }
        }
    }
}
