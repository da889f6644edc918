package com.elteto.app

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.SessionState
import com.elteto.core.model.SpeedTestResult
import com.elteto.core.storage.SpeedTestHistoryStore
import com.elteto.core.network.BuildConfig
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.tagShown
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.keystore.AndroidKeyStoreProvider

/** Privacy, onboarding, email sign-in, Servers and Speed, as a person goes through them from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ScreensThroughMainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<EltetoApplication>()

    @Test
    fun guestSignsInByEmailPicksAServerAndRunsASpeedTest() {
        // A run of an earlier process, in the history file that the app keeps.
        val earlier = SpeedTestResult("earlier", null, "Earlier Route", null, 30, 2, 0, 50.0, 10.0, 80, 1L, false)
        runBlocking { SpeedTestHistoryStore(app).save(listOf(earlier)) }
        AndroidKeyStoreProvider.install()
        onValidatedWifi(app)
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            ActivityScenario.launch<MainActivity>(launch).use {
                compose.tapTag("elteto.privacy.accept")
                compose.tapTag("elteto.onboarding.guest")
                compose.waitFor { tagShown("elteto.tab.account") && app.container.sessionRepository.sessionState.value is SessionState.Guest }

                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.link_email")
                compose.onNodeWithTag("elteto.email_auth.email").performTextReplacement("ada@mail.test")
                compose.tapTag("elteto.email_auth.send_code")
                compose.waitFor { tagShown("elteto.email_auth.code") }
                compose.onNodeWithTag("elteto.email_auth.code").performTextReplacement("000000")
                compose.tapTag("elteto.email_auth.send_code")
                compose.waitFor { textShown("Verification failed.") }
                compose.onNodeWithTag("elteto.email_auth.code").performTextReplacement(backend.emailCode("ada@mail.test"))
                compose.tapTag("elteto.email_auth.send_code")
                compose.waitFor { app.container.sessionRepository.sessionState.value is SessionState.Authenticated && !tagShown("elteto.screen.email_auth") }

                // The Servers screen speaks the language chosen in Account: Persian, then English again.
                fun serversShow(vararg values: String) = values.all { value ->
                    compose.onAllNodes(hasText(value) and hasAnyAncestor(hasTestTag("elteto.screen.servers"))).fetchSemanticsNodes().isNotEmpty()
                }
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.language")
                compose.tapTag("elteto.account.language.option.PERSIAN")
                compose.tapTag("elteto.tab.servers", scroll = false)
                compose.waitFor { serversShow("سرورها", "همه", "رایگان", "جستجوی سرور...") }
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.language")
                compose.tapTag("elteto.account.language.option.ENGLISH")
                compose.tapTag("elteto.tab.servers", scroll = false)
                compose.waitFor { serversShow("Search servers...") }
                compose.onNodeWithTag("elteto.servers.search").performTextReplacement("Amsterdam")
                compose.waitFor { textShown("Amsterdam 1") && !textShown("Frankfurt 1") }
                compose.onAllNodesWithText("Amsterdam 1")[0].performClick()
                compose.waitFor { tagShown("elteto.screen.home") && textShown("Amsterdam 1") }

                // The restored history gives the Speed tab its last result.
                compose.tapTag("elteto.tab.speed", scroll = false)
                compose.waitFor { textShown("Earlier Route") && textShown("Test Again") }
                compose.onAllNodesWithText("Test Again")[0].performScrollTo().performClick()
                // The speed test measures against the stand-in: it completes with what this machine moves.
                val speedHistory = app.container.speedTestRepository.history
                compose.waitFor { speedHistory.value.size == 2 && textShown("Test Again") && textShown("127.0.0.1") }
                val history = speedHistory.value
                assertEquals(listOf("Amsterdam 1", "Earlier Route"), history.map { it.serverName })
                history[0].run { assertTrue(downloadMbps > 0 && uploadMbps > 0 && latencyMs >= 1 && qualityScore > 0) }
                assertTrue(compose.textShown("Budapest, Hungary · Stand-in Network"))

                // With the speed host unreachable the run fails and the history keeps its entries.
                backend.stub("POST", "fail", """{"path":"/__down","status":503}""")
                compose.onAllNodesWithText("Test Again")[0].performScrollTo().performClick()
                compose.waitFor { textShown("Test Failed") }
                assertEquals(history, speedHistory.value)
            }
        }
    }

    @Test
    fun serversRightAfterHomesRefreshAskNothingAndAFairUseLockIsExplainedInTheAppLanguage() {
        AndroidKeyStoreProvider.install()
        onValidatedWifi(app)
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            // A new guest past privacy and onboarding; the app's stores outlive a test in this JVM (see forget).
            runBlocking {
                app.container.sessionRepository.clear()
                app.container.appPreferencesStore.setPrivacyAccepted(true)
                app.container.appPreferencesStore.setOnboardingCompleted(true)
            }
            // The guest's servers wait until it is a premium account past its VIP allowance, so every list the app
            // gets, the startup's one or two fetches included, has its servers locked for fair use.
            backend.stub("POST", "hold", """{"path":"/api/v1/client/servers"}""")
            ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).use {
                val session = app.container.sessionRepository.sessionState
                compose.waitFor { session.value is SessionState.Guest }
                val token = (session.value as SessionState.Guest).jwt
                (URL("${backend.baseUrl}/api/v1/client/promo/redeem").openConnection() as HttpURLConnection).run {
                    requestMethod = "POST"
                    doOutput = true
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write("""{"code":"WELCOME7"}""".toByteArray()) }
                    check(responseCode == 200) { "redeem: $responseCode" }
                }
                backend.stub("POST", "accounts", """{"token":"$token","traffic_used":107374182400}""")
                backend.stub("POST", "hold", """{"path":"/api/v1/client/servers","release":true}""")

                // Home's list is fresh: Servers shows it and asks the backend for none. Held, a request of its own would
                // keep its refresh spinning.
                val servers = app.container.serverRepository
                compose.waitFor { tagShown("elteto.tab.servers") && servers.hasFreshSnapshot() }
                backend.stub("POST", "hold", """{"path":"/api/v1/client/servers"}""")
                compose.tapTag("elteto.tab.servers", scroll = false)
                compose.onNodeWithTag("elteto.servers.search").performTextReplacement("Amsterdam")
                compose.waitFor { textShown("Amsterdam 1") }
                val spinning = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate) and hasAnyAncestor(hasTestTag("elteto.servers.refresh"))
                assertTrue("Servers asked for its list again", compose.onAllNodes(spinning).fetchSemanticsNodes().isEmpty())
                backend.stub("POST", "hold", """{"path":"/api/v1/client/servers","release":true}""")

                // In Persian, refreshed, its servers are locked for fair use, and the dialog says so in Persian.
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.language")
                compose.tapTag("elteto.account.language.option.PERSIAN")
                compose.tapTag("elteto.tab.servers", scroll = false)
                compose.tapTag("elteto.servers.refresh", scroll = false)
                compose.onNodeWithTag("elteto.servers.search").performTextReplacement("Amsterdam")
                compose.waitFor { textShown("\u0642\u0641\u0644", substring = false) }
                compose.tapTag("elteto.servers.node.srv-nl-1")
                compose.waitFor { tagShown("elteto.servers.fair_use_dialog") }
                assertTrue(compose.textShown("\u0633\u0647\u0645\u06cc\u0647 VIP \u062a\u0645\u0627\u0645 \u0634\u062f"))
                compose.tapTag("elteto.servers.fair_use_free", scroll = false)
                compose.waitFor { !tagShown("elteto.servers.fair_use_dialog") }
            }
        }
    }

    /**
     * The app's stores outlive a test in this JVM: whether the test passes or fails, the next one starts with no session
     * and the device's language, and meets privacy and onboarding.
     */
    @After
    fun forget() {
        runBlocking {
            app.container.sessionRepository.clear()
            app.container.appPreferencesStore.run {
                setAppLanguage(AppLanguage.SYSTEM.storageValue)
                setPrivacyAccepted(false)
                setOnboardingCompleted(false)
            }
        }
    }
}
