package com.elteto.app

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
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
import com.elteto.core.network.BuildConfig
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.tagShown
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider

/** Privacy, onboarding, email sign-in, Servers and Speed, as a person goes through them from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ScreensThroughMainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<EltetoApplication>()

    @Test
    fun guestSignsInByEmailPicksAServerAndRunsASpeedTest() {
        // Every host but this machine goes to a closed local port, so the speed test's fixed hosts fail as offline.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(
                if (uri.host == "127.0.0.1") Proxy.NO_PROXY else Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1)),
            )
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) = Unit
        })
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

                compose.tapTag("elteto.tab.speed", scroll = false)
                compose.waitFor { textShown("Start Speed Test") }
                compose.onAllNodesWithText("Start Speed Test")[0].performScrollTo().performClick()
                compose.waitFor { textShown("Test Failed") }
            }
        }
    }

    @Test
    fun serversRightAfterHomesRefreshAskNothingAndAFairUseLockIsExplainedInTheAppLanguage() {
        AndroidKeyStoreProvider.install()
        onValidatedWifi(app)
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            // The app's stores outlive a test in this JVM: this one starts as a new guest past privacy and onboarding, and
            // leaves them to come again.
            fun startAs(known: Boolean) = runBlocking {
                app.container.sessionRepository.clear()
                app.container.appPreferencesStore.setPrivacyAccepted(known)
                app.container.appPreferencesStore.setOnboardingCompleted(known)
            }
            startAs(known = true)
            ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).use {
                val servers = app.container.serverRepository
                compose.waitFor { tagShown("elteto.tab.servers") && servers.hasFreshSnapshot() }
                // Home's list is fresh: Servers shows it and asks the backend for none, which would come at once.
                backend.stub("POST", "hold", """{"path":"/api/v1/client/servers"}""")
                compose.tapTag("elteto.tab.servers", scroll = false)
                compose.onNodeWithTag("elteto.servers.search").performTextReplacement("Amsterdam")
                compose.waitFor { textShown("Amsterdam 1") }
                repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
                assertEquals("""{"waiting": 0}""", backend.stub("GET", "hold?path=/api/v1/client/servers"))
                backend.stub("POST", "hold", """{"path":"/api/v1/client/servers","release":true}""")

                // A premium account past its VIP allowance, in Persian: refreshed, its servers are locked for fair use,
                // and the dialog says so in Persian.
                val token = (app.container.sessionRepository.sessionState.value as SessionState.Guest).jwt
                (URL("${backend.baseUrl}/api/v1/client/promo/redeem").openConnection() as HttpURLConnection).run {
                    requestMethod = "POST"
                    doOutput = true
                    setRequestProperty("Authorization", "Bearer $token")
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write("""{"code":"WELCOME7"}""".toByteArray()) }
                    check(responseCode == 200) { "redeem: $responseCode" }
                }
                backend.stub("POST", "accounts", """{"token":"$token","traffic_used":107374182400}""")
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
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.language")
                compose.tapTag("elteto.account.language.option.SYSTEM")
                compose.waitFor { textShown("Account") }
            }
            startAs(known = false)
        }
    }
}
