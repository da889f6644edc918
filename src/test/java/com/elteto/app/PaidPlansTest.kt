package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.Lifecycle
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.elteto.core.network.BuildConfig
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.robolectric.shadows.ShadowToast
import stubs.keystore.AndroidKeyStoreProvider
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.data.DefaultPromoRepository
import com.elteto.core.data.DefaultSubscriptionRepository
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.PromoRedeemRequestDto
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.tagShown
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaidPlansTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn.start()

    @After
    fun stop() = backend.close()

    @get:Rule
    val compose = createEmptyComposeRule()

    /** Runs [block] off the main thread, which keeps idling meanwhile. */
    private fun <T> io(block: suspend () -> T): T {
        val work = CoroutineScope(Dispatchers.IO).async { block() }
        compose.waitFor { work.isCompleted }
        return runBlocking { work.await() }
    }

    /** The device is on a validated Wi-Fi network, as a phone would be. */
    @Before
    fun online() {
        onValidatedWifi(context)
    }

    private fun guestApi(baseUrl: String = backend.baseUrl): EltetoApiService {
        val deviceId = "device-${UUID.randomUUID()}"
        fun api(token: String?) = NetworkFactory.createApiService(
            networkStateProvider = { DeviceNetworkState.ONLINE },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
            baseUrl = baseUrl,
        )
        return api(runBlocking { api(null).registerDevice(DeviceRegisterRequest(deviceId = deviceId, appVersion = "2.2.11")).token })
    }

    // View-model work resumes on the main looper; run it until the state matches.
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (!predicate(value)) {
            check(System.currentTimeMillis() < deadline) { "state never matched: $value" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return value
    }

    @Test
    fun premiumCheckoutPromoReferralAndBoostFromTheStart() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            val app = ApplicationProvider.getApplicationContext<EltetoApplication>()
            AndroidKeyStoreProvider.install()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            ActivityScenario.launch<MainActivity>(launch).let { scenario ->
                fun deepLink(uri: String) = scenario.onActivity {
                    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                }
                fun shown(text: String) = compose.textShown(text)
                fun tap(text: String) {
                    compose.waitFor { shown(text) }
                    compose.onAllNodesWithText(text, substring = true)[0].apply { runCatching { performScrollTo() } }.performClick()
                }
                compose.tapTag("elteto.privacy.accept")
                compose.tapTag("elteto.onboarding.guest")
                compose.waitFor { tagShown("elteto.tab.account") }
                compose.waitFor {
                    runCatching { compose.onNodeWithTag("elteto.screen.home").performScrollToNode(hasTestTag("elteto.boost.status")) }.isSuccess
                }
                assertTrue(shown("Try 30 minutes of high speed free"))
                val email = "pay@mail.test"
                io {
                    val deviceId = app.container.deviceIdProvider.currentDeviceId()
                    app.container.authRepository.sendEmailCode(email, deviceId)
                    app.container.authRepository.verifyEmailCode(email, backend.emailCode(email), deviceId, "2.2.11")
                }
                // Back in the app with 91% of the free traffic used, Home shows the conversion card.
                val limit = Regex("\"traffic_limit\": *(\\d+)").find(backend.stub("POST", "accounts", """{"email": "$email"}"""))!!.groupValues[1].toLong()
                backend.stub("POST", "accounts", """{"email": "$email", "traffic_used": ${limit * 91 / 100}}""")
                scenario.moveToState(Lifecycle.State.CREATED)
                scenario.moveToState(Lifecycle.State.RESUMED)
                fun upgradeCard() = runCatching {
                    compose.onNodeWithTag("elteto.screen.home").performScrollToNode(hasTestTag("elteto.direct.conversion.prompt"))
                }.isSuccess
                compose.waitFor { upgradeCard() }
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.waitFor { shown(email) && shown("Enter Invite Code") }

                // The paywall's card option opens the stand-in's checkout page; nothing is paid.
                // The root opens the sheet once the config's checkout flag is stored.
                compose.waitFor { runBlocking { app.container.appPreferencesStore.directCheckoutRemoteFlag().first() } }
                // The test clock resumes the app's coroutines on the network's thread, and a result that lands while the
                // sheet is first composed is missed: the stand-in holds the sheet's plans until the sheet is up.
                val plans = "/api/v1/client/plans"
                backend.stub("POST", "hold", """{"path": "$plans"}""")
                compose.tapTag("elteto.account.direct.premium_options")
                // The sheet, not the Account tab's own offer panel.
                val inSheet = !hasAnyAncestor(hasTestTag("elteto.screen.account"))
                compose.waitFor {
                    onAllNodes(hasText("Loading current prices", substring = true) and inSheet).fetchSemanticsNodes().isNotEmpty() &&
                        backend.stub("GET", "hold?path=$plans").contains("\"waiting\": 1")
                }
                backend.stub("POST", "hold", """{"path": "$plans", "release": true}""")
                val sheetCard = hasText("Card ·", substring = true) and inSheet
                compose.waitFor { onAllNodes(sheetCard).fetchSemanticsNodes().isNotEmpty() }
                compose.onAllNodes(sheetCard)[0].performClick()
                compose.waitFor { waitForIdle(); shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
                // The browser shows the stand-in's page (its https port serves the same page as its API port).
                val page = URL(backend.baseUrl + shadowOf(app).nextStartedActivity.data!!.path).readText()
                assertTrue(page, page.contains("status pending_webhook"))
                assertFalse(runBlocking { app.container.subscriptionRepository.subscriptionState.first() }.hasPremiumAccess)
                // The test marks it paid; the return deep link brings the confirmation.
                backend.stub("POST", "checkout/${Regex("checkout/([^/?\"]+)").find(page)!!.groupValues[1]}/paid")
                deepLink("exampleapp://checkout/return?result=success")
                compose.waitFor { shown("Premium payment confirmed.") }
                // The sheet, the card tap and the confirmation are funnel events in the stand-in's activity records.
                compose.waitFor { backend.stub("GET", "records?kind=activity").let { "purchase_started" in it && "purchased" in it } }
                tap("Done")
                // Premium took the upgrade card off Home.
                compose.tapTag("elteto.tab.connect", scroll = false)
                compose.waitFor { tagShown("elteto.screen.home") }
                assertFalse(upgradeCard())
                compose.tapTag("elteto.tab.account", scroll = false)
                // A paid card subscriber manages it on the portal: the app opens the portal session the stand-in returned.
                tap("Manage card subscription")
                compose.waitFor { waitForIdle(); shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
                val portal = shadowOf(app).nextStartedActivity.data!!
                assertTrue("$portal", portal.path!!.matches(Regex("/__stub/portal/bps_stub_\\w+")))

                compose.tapTag("elteto.account.redeem")
                compose.waitFor { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
                fun redeem(code: String) {
                    compose.onNode(hasSetTextAction()).performTextReplacement(code)
                    compose.onNodeWithText("Redeem").performClick()
                }
                redeem("NOPE-123")
                compose.waitFor { shown("This promo code is invalid.") }
                // Closed and opened again, the dialog is empty.
                val closeRedeem = hasClickAction() and hasAnyAncestor(hasTestTag("elteto.account.redeem.dialog"))
                compose.onAllNodes(closeRedeem)[0].performClick()
                compose.tapTag("elteto.account.redeem")
                compose.waitFor { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
                assertEquals("", compose.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
                assertFalse(shown("This promo code is invalid."))
                redeem("WELCOME7")
                compose.waitFor { shown("Reward unlocked") }
                compose.onAllNodes(closeRedeem)[0].performClick()

                tap("Details")
                compose.waitFor { tagShown("elteto.referral.details") }
                tap("Close")
                tap("Enter Invite Code")
                compose.waitFor { shown("Bind Invite Code") }
                compose.onNode(hasSetTextAction()).performTextReplacement("friend2024")
                tap("Bind Invite Code")
                compose.waitFor { waitForIdle(); ShadowToast.getTextOfLatestToast() == "Invite reward unlocked: 3 Premium days." }

                // The redeem dialog's scanner opens on the camera stand-in. Android creates the manifest's providers as
                // the process starts (ML Kit's sets up MlKitContext); Robolectric creates one when it is first asked for.
                app.contentResolver.acquireContentProviderClient("com.elteto.android.direct.mlkitinitprovider")!!.close()
                compose.tapTag("elteto.account.redeem")
                // The same code again is refused as used, and a code that another account used up as gone.
                redeem("WELCOME7")
                compose.waitFor { shown("You have already used this promo code.") }
                io { guestApi(backend.baseUrl).redeemPromo(PromoRedeemRequestDto(code = "TRYPRO30")) }
                redeem("TRYPRO30")
                compose.waitFor { shown("This promo code is no longer available.") }
                tap("Scan QR")
                compose.waitFor { tagShown("elteto.promo.scanner") }
            }
        }
    }

    @Test
    fun promoCodeRedeemsTypedAndRejectsAWrongScannedOne() {
        val api = guestApi()
        val model = PromoViewModel(DefaultPromoRepository(api), DefaultSubscriptionRepository(api, AppPreferencesStore(context))) {}
        model.updateCode(" welcome7 ")
        model.submitManualCode()
        // A redeem ends with a status refresh, which clears any error shown meanwhile.
        val redeemed = model.uiState.await { !it.isSubmitting && !it.isLoadingStatus && (it.successState != null || it.errorMessage != null) }
        assertEquals(7, redeemed.successState?.durationDays)

        // A QR payload goes through the scanner's path and is normalized before the redeem.
        model.submitScannedCode("elteto://promo?code=nope-123")
        val rejected = model.uiState.await { !it.isSubmitting && it.errorMessage != null }
        assertEquals("NOPE-123", rejected.code)
        assertNull(rejected.successState)
        assertTrue(rejected.errorMessage!!.isNotBlank())
    }

    @Test
    fun aRedeemThatEndsWhileAStatusLoadRunsStaysShownWhenTheLoadFails() {
        val api = guestApi()
        val model = PromoViewModel(DefaultPromoRepository(api), DefaultSubscriptionRepository(api, AppPreferencesStore(context))) {}
        // The status load waits at the stand-in while the code is redeemed, and then the connection drops.
        backend.stub("POST", "hold", """{"path":"/api/v1/client/promo/status"}""")
        model.refreshStatus()
        compose.waitFor { backend.stub("GET", "hold?path=/api/v1/client/promo/status").contains("\"waiting\": 1") }
        model.updateCode("WELCOME7")
        model.submitManualCode()
        model.uiState.await { !it.isSubmitting && it.successState != null }
        backend.close()
        val failed = model.uiState.await { !it.isLoadingStatus }
        assertEquals(7, failed.successState?.durationDays)
        assertEquals("WELCOME7", failed.code)
    }
}
