package com.elteto.app

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.SessionState
import com.elteto.core.network.BuildConfig
import com.elteto.testing.BackendStandIn
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.texts
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.keystore.AndroidKeyStoreProvider

/** The app starts as Android starts it and is driven as the start command drives it (no Compose test rule). */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val launch get() = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

    /** Idles the main looper as the start command does until [done] holds on the activity. */
    private fun ActivityScenario<MainActivity>.until(what: String, done: (MainActivity) -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
            var reached = false
            onActivity { reached = done(it) }
            if (reached) return
        }
        error("not reached: $what")
    }

    private val MainActivity.app get() = application as EltetoApplication

    private fun node(activity: MainActivity, tag: String): SemanticsNode? =
        generateSequence(listOf(semanticsRoot(activity))) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }
            .flatten().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    private fun shown(activity: MainActivity, tag: String) = node(activity, tag) != null

    /** Taps the node tagged [tag] through its click action; false while there is none. */
    private fun tap(activity: MainActivity, tag: String): Boolean {
        val node = node(activity, tag) ?: return false
        node.config[SemanticsActions.OnClick].action!!.invoke()
        return true
    }

    /** The texts of the dialog window shown last (a modal sheet's), or none while it is not showing. */
    private fun dialogTexts(): List<String> {
        val decor = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: return emptyList()
        val root = generateSequence(listOf<View>(decor)) { views -> views.flatMap { (it as? ViewGroup)?.children.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<ViewRootForTest>().firstOrNull() ?: return emptyList()
        return texts(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    @Test
    fun launcherIntentOpensThePrivacyConsentAndAcceptThenGuestReachHomeAndItsOnboardingSheet() {
        AndroidKeyStoreProvider.install()
        assertTrue(context is EltetoApplication)
        // The device is on a validated Wi-Fi network, as a phone would be.
        onValidatedWifi(context)
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use {
            ActivityScenario.launch<MainActivity>(launch).use { scenario ->
                scenario.until("privacy consent") {
                    screenTexts(it).containsAll(listOf("Private access starts with clear consent.", "Accept and Continue"))
                }
                scenario.until("accept") { tap(it, "elteto.privacy.accept") }
                scenario.until("privacy left") { !shown(it, "elteto.privacy.accept") }
                var bounced = false
                scenario.until("onboarding") {
                    bounced = bounced || shown(it, "elteto.privacy.accept")
                    bounced || tap(it, "elteto.onboarding.guest")
                }
                assertTrue("privacy consent came back after Accept", !bounced)
                scenario.until("home") {
                    shown(it, "elteto.screen.home") && it.app.container.sessionRepository.sessionState.value is SessionState.Guest
                }
                // On the direct channel Get started leaves the onboarding paywall pending: Home opens its sheet, and
                // once shown it is no longer pending.
                scenario.until("onboarding sheet") { "Meet Premium" in dialogTexts() }
                scenario.until("paywall no longer pending") {
                    runBlocking { !it.app.container.appPreferencesStore.pendingOnboardingPaywall.first() }
                }
            }
        }
    }
}
