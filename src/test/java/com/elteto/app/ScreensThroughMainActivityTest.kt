package com.elteto.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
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
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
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
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            ActivityScenario.launch<MainActivity>(launch).use {
                tap("elteto.privacy.accept")
                tap("elteto.onboarding.guest")
                waitFor { shown("elteto.tab.account") && app.container.sessionRepository.sessionState.value is SessionState.Guest }

                tap("elteto.tab.account", scroll = false)
                tap("elteto.account.link_email")
                compose.onNodeWithTag("elteto.email_auth.email").performTextReplacement("ada@mail.test")
                tap("elteto.email_auth.send_code")
                waitFor { shown("elteto.email_auth.code") }
                compose.onNodeWithTag("elteto.email_auth.code").performTextReplacement("000000")
                tap("elteto.email_auth.send_code")
                waitFor { text("Verification failed.") }
                val code = Regex("\"code\": *\"(\\d+)\"").find(backend.stub("GET", "email-codes?email=ada@mail.test"))!!.groupValues[1]
                compose.onNodeWithTag("elteto.email_auth.code").performTextReplacement(code)
                tap("elteto.email_auth.send_code")
                waitFor { app.container.sessionRepository.sessionState.value is SessionState.Authenticated && !shown("elteto.screen.email_auth") }

                tap("elteto.tab.servers", scroll = false)
                waitFor { shown("elteto.servers.search") }
                compose.onNodeWithTag("elteto.servers.search").performTextReplacement("Amsterdam")
                waitFor { text("Amsterdam 1") && !text("Frankfurt 1") }
                compose.onAllNodesWithText("Amsterdam 1")[0].performClick()
                waitFor { shown("elteto.screen.home") && text("Amsterdam 1") }

                tap("elteto.tab.speed", scroll = false)
                waitFor { text("Start Speed Test") }
                compose.onAllNodesWithText("Start Speed Test")[0].performScrollTo().performClick()
                waitFor { text("Test Failed") }
            }
        }
    }

    private fun shown(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    private fun text(value: String) = compose.onAllNodesWithText(value, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun tap(tag: String, scroll: Boolean = true) {
        waitFor { shown(tag) }
        compose.onNodeWithTag(tag).apply { if (scroll) performScrollTo() }.performClick()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) {
                "timed out on: " + compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap(::texts)
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
