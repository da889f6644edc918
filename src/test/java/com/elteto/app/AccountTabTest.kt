package com.elteto.app

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.SessionState
import com.elteto.core.network.BuildConfig
import com.elteto.core.storage.EltetoFileLogger
import com.elteto.core.storage.EltetoLogProcess
import com.elteto.core.vpn.runtime.singbox.DefaultVpnController
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import com.elteto.core.vpn.runtime.singbox.VpnRuntimeCoordinator
import com.elteto.testing.BackendStandIn
import com.elteto.testing.ShadowVpnServiceBuilder
import com.elteto.testing.addVpnNetwork
import com.elteto.testing.onValidatedWifi
import com.elteto.testing.tagShown
import com.elteto.testing.tapTag
import com.elteto.testing.textShown
import com.elteto.testing.waitFor
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.time.Duration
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import stubs.keystore.AndroidKeyStoreProvider

/** The Account tab through MainActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnServiceBuilder::class])
class AccountTabTest {
    /**
     * An empty rule, because ActivityScenario launches MainActivity, which sets its own content;
     * the rule only finds nodes and idles.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The shared application; tests reach repositories and stores directly through its container.
     */
    private val app = ApplicationProvider.getApplicationContext<EltetoApplication>()

    /**
     * Kept across starts so later intents go to the same service through withIntent; null until
     * the first start builds one.
     */
    private var vpnService: ServiceController<EltetoVpnService>? = null
    /**
     * The last config JSON a start intent carried; each new one overwrites it, so it reflects the
     * latest connect.
     */
    private var tunnelConfig: String? = null
    /**
     * Every start intent in arrival order, stop requests included, so a test can count them.
     */
    private val serviceStarts = mutableListOf<Intent>()

    /** Idles the app until [done]; VPN service starts are delivered as Android would. */
    private fun waitFor(done: () -> Boolean) = compose.waitFor(
        eachRound = {
            shadowOf(app).nextStartedService?.let { intent ->
                serviceStarts += intent
                // Only intents carrying the extra change tunnelConfig; a stop intent leaves the
                // last config in place.
                intent.getStringExtra("extra_config_json")?.let { tunnelConfig = it }
                // Each start passes flags 0 and start id 1. The first start builds and creates the
                // service, and later ones reuse it.
                vpnService = vpnService?.withIntent(intent)?.startCommand(0, 1)
                    ?: Robolectric.buildService(EltetoVpnService::class.java, intent).create().startCommand(0, 1)
            }
        },
    ) { done() }

    /**
     * fetchSemanticsNode fails unless exactly one node has the tag, so call this only after the
     * node is known to be shown.
     */
    private fun isOn(tag: String) =
        compose.onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.ToggleableState] == ToggleableState.On

    /**
     * Runs [block] off the main thread, which keeps idling meanwhile: a DataStore write waits for the edits queued
     * before it, and the app's edits from the main thread run there.
     */
    private fun <T> io(block: suspend () -> T): T {
        // The block starts at once on IO, off the main thread; its result or exception is held in
        // the Deferred.
        val work = CoroutineScope(Dispatchers.IO).async { block() }
        // Polls for completion instead of blocking, so main-looper work and service starts keep
        // moving while the block runs.
        waitFor { work.isCompleted }
        // The block has finished by now, so await returns at once and rethrows any exception the
        // block threw.
        return runBlocking { work.await() }
    }

    /** Signs in with an email code through the app's own auth repository. */
    private fun signIn(backend: BackendStandIn, email: String) = io {
        // The app's own device id, so the account's session is bound to this device, as a sign-in
        // from the UI would be.
        val deviceId = app.container.deviceIdProvider.currentDeviceId()
        app.container.authRepository.sendEmailCode(email, deviceId)
        app.container.authRepository.verifyEmailCode(email, backend.emailCode(email), deviceId, "2.2.11")
    }

    /** An AccountViewModel on the app's own container, as the Account tab builds it (without its screen callbacks). */
    private fun accountViewModel(): AccountViewModel {
        // Built outside any screen, so a test can call its methods and read uiState directly.
        val container = app.container
        return AccountViewModel(
            AccountDependencies(
                appPreferencesStore = container.appPreferencesStore,
                authRepository = container.authRepository,
                sessionRepository = container.sessionRepository,
                routingRepository = container.routingRepository,
                profileRepository = container.profileRepository,
                promoRepository = container.promoRepository,
                referralRepository = container.referralRepository,
                deviceRepository = container.deviceRepository,
                trafficSyncRepository = container.trafficSyncRepository,
                growthRepository = container.growthRepository,
                subscriptionRepository = container.subscriptionRepository,
                notificationCenterRepository = container.notificationCenterRepository,
                referralBindingService = container.referralBindingService,
                growthAcceptanceFlowCoordinator = container.growthAcceptanceFlowCoordinator,
                directPayment = container.directPayment,
                vpnController = container.vpnController,
            ),
        )
    }

    private fun post(baseUrl: String, path: String, body: String) {
        val connection = URL("$baseUrl/api/v1/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Reading responseCode sends the request; any status of 400 or more fails the test with
        // the path and code.
        check(connection.responseCode < 400) { "$path: ${connection.responseCode}" }
    }

    /** Starts MainActivity from the launcher as a person past privacy and onboarding, and waits for Home as a guest. */
    private fun launchAsGuest(): ActivityScenario<MainActivity> {
        // Blocking here makes both flags stored before the launch below.
        runBlocking {
            val store = app.container.appPreferencesStore
            store.setPrivacyAccepted(true)
            store.setOnboardingCompleted(true)
        }
        // The !! fails the test at once if the package has no launcher intent.
        return ActivityScenario.launch<MainActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).also {
            // Both conditions are needed: the Account tab must be drawn and the app's guest
            // session must exist, so a later sign-in replaces a guest rather than racing its
            // creation.
            waitFor { compose.tagShown("elteto.tab.account") && app.container.sessionRepository.sessionState.value is SessionState.Guest }
        }
    }

    /** The app's DataStores outlive a test in this JVM: no session, sign-in hint, chosen language or debug logging is left for the next. */
    @After
    fun forget() {
        // Runs inside io so these DataStore writes queue behind any edits the app left on the main
        // thread; each value returns to none, false or the system language.
        io {
            app.container.sessionRepository.clear()
            app.container.appPreferencesStore.run {
                setAppLanguage(AppLanguage.SYSTEM.storageValue)
                setLoginRequiredReason(null)
                setLoggedOutAccountEmailHint(null)
                setLastLoginEmail(null)
                setDebugFileLoggingEnabled(false)
                setRoutingSelectedTemplateId(null)
            }
        }
        // The app's process ends with the test, and a new one starts on an empty VPN runtime (here the next test
        // shares this one).
        app.container.connectionSessionCoordinator.scope.cancel()
        (app.container.vpnController as DefaultVpnController).scope.cancel()
        // Both calls act on the process-wide runtime object. They run after the two scopes are
        // cancelled, so nothing from this test is left to act on the runtime afterwards.
        VpnRuntimeCoordinator.completeStop()
        VpnRuntimeCoordinator.clear()
    }

    /** The device is on a validated Wi-Fi network, as a phone would be. */
    @Before
    fun online() {
        // Installed before each test, ahead of any launch, so key use under Robolectric finds a
        // provider.
        AndroidKeyStoreProvider.install()
        onValidatedWifi(app)
    }

    /**
     * A second device exists before sign-in, then the tab renames this device, removes the other,
     * changes settings that reach the tunnel config, switches language and signs out.
     */
    @Test
    fun accountTabShowsTheProfileAndChangesDevicesSettingsAndSession() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            // Another phone signed in to the account first, so the list has a device to remove.
            post(backend.baseUrl, "auth/request-code", """{"email":"ada@mail.test","device_id":"other-phone"}""")
            post(backend.baseUrl, "auth/verify-code", """{"email":"ada@mail.test","code":"${backend.emailCode("ada@mail.test")}","device_id":"other-phone"}""")
            launchAsGuest().use { scenario ->
                lateinit var activity: Activity
                // Kept so the consent request and its result can be handled through
                // shadowOf(activity) later.
                scenario.onActivity { activity = it }
                val container = app.container
                // Signing in after launch switches the running app from its guest session to this
                // account.
                signIn(backend, "ada@mail.test")
                compose.tapTag("elteto.tab.account", scroll = false)
                waitFor { compose.textShown("ada@mail.test", substring = false) }
                waitFor { compose.tagShown("elteto.account.traffic") }
                // Fetched through the repository so the test knows the ids behind the row tags;
                // single fails unless there is exactly one current and one other device.
                val devices = io { container.deviceRepository.fetchDevices(null).devices }
                val current = devices.single { it.isCurrent }
                val other = devices.single { !it.isCurrent }

                // Row tags end in the device id, so the rename and remove taps hit a specific
                // device.
                compose.tapTag("elteto.account.device.rename.${current.id}")
                // The dialog's window joins the screen on a later frame.
                waitFor { compose.tagShown("elteto.account.device.name") }
                compose.onNodeWithTag("elteto.account.device.name").performTextReplacement("Work phone")
                // scroll = false for dialog buttons, which sit in the dialog's window rather than
                // a scrollable list.
                compose.tapTag("elteto.account.device.rename.save", scroll = false)
                waitFor { compose.textShown("Work phone", substring = false) }
                compose.tapTag("elteto.account.device.remove.${other.id}")
                compose.tapTag("elteto.account.device.remove.confirm", scroll = false)
                // The removed device's row tag must disappear.
                waitFor { !compose.tagShown("elteto.account.device.${other.id}") }

                val store = container.appPreferencesStore
                // Four settings change through taps: DNS protection off, routing mode rules, and
                // the debug-log sheet's toggle on.
                compose.tapTag("elteto.account.dns_protection")
                compose.tapTag("elteto.account.routing_mode")
                compose.tapTag("elteto.account.routing_mode.option.rules")
                compose.tapTag("elteto.account.debug_logs")
                compose.tapTag("elteto.account.debug_logs.toggle")
                // runBlocking inside the poll reads each flow's current value; the wait ends only
                // when all three writes have landed.
                waitFor {
                    runBlocking {
                        !store.dnsProtectionEnabled.first() &&
                            store.routingProfile.first().mode == RoutingMode.RULES &&
                            store.debugFileLoggingEnabled.first()
                    }
                }
                // The toggle's drawn state can lag the store, so it is awaited separately before
                // the next tap turns it off.
                waitFor { isOn("elteto.account.debug_logs.toggle") }
                compose.tapTag("elteto.account.debug_logs.toggle")
                waitFor { runBlocking { !store.debugFileLoggingEnabled.first() } }
                // The first node with the text Close is clicked to dismiss what is open before
                // leaving the tab.
                compose.onAllNodesWithText("Close")[0].performClick()

                // The next connect from Home hands the tunnel a config with the changed settings.
                compose.tapTag("elteto.tab.connect", scroll = false)
                compose.tapTag("elteto.home.power")
                // waitForIdle inside the poll lets the connect job reach its consent request; peek
                // leaves the request in place for the lines below.
                waitFor { compose.waitForIdle(); shadowOf(activity).peekNextStartedActivityForResult() != null }
                // A null prepare result makes VpnService.prepare report consent as already given
                // from here on.
                ShadowVpnService.setPrepareResult(null)
                // Taking the request removes it, and RESULT_OK answers it as granted.
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
                // tunnelConfig is set only by a start intent carrying the config extra, so this
                // waits for the service start the connect sends.
                waitFor { tunnelConfig != null }
                // Rules mode brings the template's geo rule sets; with DNS protection off the node's DNS gives way to fake-IP DNS.
                assertTrue(tunnelConfig!!.let { "geosite-cn" in it && "dns-fakeip" in it })
                compose.tapTag("elteto.tab.account", scroll = false)

                // The language takes effect on screen; @After restores the system language for
                // later tests.
                compose.tapTag("elteto.account.language")
                compose.tapTag("elteto.account.language.option.TURKISH")
                waitFor { compose.textShown("Hesap", substring = false) }

                compose.tapTag("elteto.account.logout")
                // Compared with ==, so the state must be exactly LoggedOut, not a guest.
                waitFor { container.sessionRepository.sessionState.value == SessionState.LoggedOut }
                // The stored hint masks the local part after its first letter and keeps the domain
                // whole.
                assertEquals("a***@mail.test", runBlocking { store.loggedOutAccountEmailHint.first() })
                waitFor { compose.tagShown("elteto.account.continue_same_account") }
            }
        }
    }

    /**
     * The templates endpoint fails first, then recovers on retry; a rules choice under a global
     * tunnel asks Home for a reapply, and returning to global removes the ask.
     */
    @Test
    fun rulesModeListsChinaDirectWhileTemplatesFailAndBackInGlobalModeNoReconnectIsAsked() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            val templates = "/api/v1/client/routing/templates"
            backend.stub("POST", "fail", """{"path":"$templates","status":503}""")
            // Set before launch, so the tunnel started below runs in global mode and a rules
            // choice later differs from it.
            io { app.container.appPreferencesStore.setRoutingMode(RoutingMode.GLOBAL) }
            launchAsGuest().use {
                // With a null prepare result no consent screen appears, so the power tap connects
                // directly.
                ShadowVpnService.setPrepareResult(null)
                compose.tapTag("elteto.home.power")
                waitFor { compose.tagShown("elteto.home.status.pill.connected") }
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.routing_mode")
                compose.tapTag("elteto.account.routing_mode.option.rules")
                // The templates fail to load: the built-in China Direct is still there to pick.
                waitFor { compose.tagShown("elteto.account.routing_template.retry") && compose.tagShown("elteto.account.routing_template.bypass-cn") }
                // Stubbed again without a status, so the retry below can load the templates, as
                // the next wait checks.
                backend.stub("POST", "fail", """{"path":"$templates"}""")
                compose.tapTag("elteto.account.routing_template.retry")
                // The backend's templates show their emoji and what they route.
                waitFor { compose.textShown("\uD83C\uDDE8\uD83C\uDDF3 China Direct") && compose.textShown("geoip:private direct") }
                compose.tapTag("elteto.account.routing_template.global")

                // Home asks to reconnect for the new rules; back in global mode, which the tunnel runs, it asks no more.
                fun reapplyShown() = runCatching {
                    compose.onNodeWithTag("elteto.screen.home").performScrollToNode(hasTestTag("elteto.home.routing.reapply"))
                }.isSuccess
                compose.tapTag("elteto.tab.connect", scroll = false)
                waitFor { reapplyShown() }
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.routing_mode")
                compose.tapTag("elteto.account.routing_mode.option.global")
                compose.tapTag("elteto.tab.connect", scroll = false)
                // Home must be shown first, so a missing reapply node means it is gone, not that
                // Home has not appeared yet.
                waitFor { compose.tagShown("elteto.screen.home") && !reapplyShown() }
            }
        }
    }

    @Test
    fun backFromTheCardCheckoutPageTheTabShowsWhetherItWasPaid() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            launchAsGuest().use { scenario ->
                signIn(backend, "eve@mail.test")
                // The cast fails the test if the sign-in did not leave an Authenticated session.
                val userId = (app.container.sessionRepository.sessionState.value as SessionState.Authenticated).userId
                compose.tapTag("elteto.tab.account", scroll = false)
                // The signed-in account's profile (its verified email may buy) is the one loaded.
                waitFor { compose.textShown(userId, substring = false) }
                // Limits matches to card text inside the Account screen, so the same text
                // elsewhere is not counted.
                val card = hasText("Card ·", substring = true) and hasAnyAncestor(hasTestTag("elteto.screen.account"))
                // True when at least one card option is enabled; while a checkout return is being
                // checked, none is.
                fun cardReady() = compose.onAllNodes(card and isEnabled()).fetchSemanticsNodes().isNotEmpty()
                // single fails unless the plan node holds exactly one text.
                fun plan() = compose.onNodeWithTag("elteto.account.plan").fetchSemanticsNode().config[SemanticsProperties.Text].single().text
                // The tab's own card option opens the stand-in's checkout page; the person comes back to the app, paid or not.
                fun checkoutAndComeBack(paid: Boolean) {
                    waitFor { cardReady() }
                    compose.onAllNodes(card)[0].performScrollTo().performClick()
                    // The card click opens an ACTION_VIEW; peek waits for it without taking it.
                    waitFor { compose.waitForIdle(); shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
                    // Taking the started activity consumes it; the checkout session id is the
                    // URL's last path segment.
                    val session = shadowOf(app).nextStartedActivity.data!!.lastPathSegment
                    // Marked paid before the return, so the app's check on return finds the
                    // payment done.
                    if (paid) backend.stub("POST", "checkout/$session/paid")
                    // Moving to CREATED and back to RESUMED is the person leaving for the browser
                    // and returning.
                    scenario.moveToState(Lifecycle.State.CREATED).moveToState(Lifecycle.State.RESUMED)
                }

                checkoutAndComeBack(paid = false)
                // The return is checked with the backend (the option waits meanwhile), and the payment is still processing.
                waitFor { !cardReady() }
                // Each round advances the main looper's clock by one second, so delayed work
                // posted there runs without real waiting.
                compose.waitFor(eachRound = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }) { cardReady() }
                assertEquals("Free", plan())
                assertTrue(compose.textShown("Payment is processing."))

                checkoutAndComeBack(paid = true)
                waitFor { compose.textShown("Premium payment confirmed.") }
                assertEquals("Premium", plan())
                assertTrue(compose.textShown("Expires "))
            }
        }
    }

    /**
     * Works on an AccountViewModel directly: a blank rename is refused without a request, and a
     * delete against a closed backend shows an error.
     */
    @Test
    fun aBlankDeviceNameIsRefusedAndAFailedDeleteIsShown() {
        // Held in a variable so the test can close it partway through; use still closes it at the
        // end.
        val backend = BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port)
        backend.use {
            signIn(backend, "bo@mail.test")
            val viewModel = accountViewModel()
            waitFor { viewModel.uiState.value.devices.isNotEmpty() }
            val device = viewModel.uiState.value.devices.single()
            // A whitespace-only name.
            viewModel.renameDevice(device.id, "   ")
            // One idle of the main looper runs anything the rename posted, so the asserts see its
            // result.
            shadowOf(Looper.getMainLooper()).idle()
            // Refused before any request: no rename is under way and the backend's error for an
            // empty name never shows.
            assertEquals(null, viewModel.uiState.value.activeDeviceActionId)
            assertEquals(null, viewModel.uiState.value.errorMessage)

            backend.close()
            viewModel.deleteAccount()
            waitFor { viewModel.uiState.value.run { !isDeleting && errorMessage != null } }
            // A failed delete leaves the session Authenticated.
            assertTrue(app.container.sessionRepository.sessionState.value is SessionState.Authenticated)
        }
    }

    /**
     * A rename held at the backend is released only after another account has signed in, and the
     * device must not stay marked busy.
     */
    @Test
    fun aRenameAnsweredAfterTheAccountChangedLeavesNoDeviceBusy() {
        val backend = BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port)
        backend.use {
            signIn(backend, "rn@mail.test")
            val viewModel = accountViewModel()
            waitFor { viewModel.uiState.value.devices.isNotEmpty() }
            val device = viewModel.uiState.value.devices.single()
            val rename = "/api/v1/client/devices/${device.id}"
            backend.stub("POST", "hold", """{"path": "$rename"}""")
            viewModel.renameDevice(device.id, "Work phone")
            // One request waiting means the rename is in flight before the account changes.
            waitFor { "\"waiting\": 1" in backend.stub("GET", "hold?path=$rename") }
            // Another account signs in on the device while the rename is answered.
            signIn(backend, "rn2@mail.test")
            // Releasing lets the held rename answer after the second sign-in.
            backend.stub("POST", "hold", """{"path": "$rename", "release": true}""")
            waitFor { viewModel.uiState.value.activeDeviceActionId == null }
        }
    }

    @Test
    fun continueWithTheSameAccountOpensSignInWithItsEmailAndRestoresIt() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            launchAsGuest().use {
                signIn(backend, "cy@mail.test")
                val session = app.container.sessionRepository.sessionState
                val userId = (session.value as SessionState.Authenticated).userId
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.logout")
                // Signing out stops the VPN service, which this class's waitFor hands the stop to.
                waitFor { compose.tagShown("elteto.account.continue_same_account") }
                compose.tapTag("elteto.account.continue_same_account")
                waitFor {
                    compose.tagShown("elteto.email_auth.email") &&
                        compose.onNodeWithTag("elteto.email_auth.email").fetchSemanticsNode().config[SemanticsProperties.EditableText].text == "cy@mail.test"
                }
                compose.tapTag("elteto.email_auth.send_code")
                waitFor { compose.tagShown("elteto.email_auth.code") }
                compose.onNodeWithTag("elteto.email_auth.code").performTextReplacement(backend.emailCode("cy@mail.test"))
                compose.tapTag("elteto.email_auth.send_code")
                // as? gives null while the state is not Authenticated, so the wait ends only when
                // this same user id is signed in again.
                waitFor { (session.value as? SessionState.Authenticated)?.userId == userId }
            }
        }
    }

    @Test
    fun aSignOutWhoseStopTimedOutLeavesNoBannerAfterALaterSignOut() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            launchAsGuest().use {
                signIn(backend, "ev@mail.test")
                ShadowVpnService.setPrepareResult(null)
                compose.tapTag("elteto.home.power")
                waitFor { compose.tagShown("elteto.home.status.pill.connected") }
                // The system's VPN network outlives the service, as on a slow device, so the stop times out.
                val vpn = addVpnNetwork(app)
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.logout")
                waitFor { compose.textShown("Could not disconnect VPN. Please try again.", substring = false) }
                assertTrue(app.container.sessionRepository.sessionState.value is SessionState.Authenticated)
                // Besides the runtime's stop, which awaits its completion, the service was told to stop once more when
                // the stop failed: two stop requests without a completion to answer.
                waitFor { serviceStarts.count { it.action == EltetoVpnService.disconnectIntent(app, true).action && !it.hasExtra("stop_completion") } == 2 }

                // Once the network is gone Home, coming to the front, finishes the stop that timed out, and the next
                // sign-out succeeds.
                shadowOf(app.getSystemService(ConnectivityManager::class.java)).removeNetwork(vpn)
                // Bringing Home to the front after the network is gone lets it finish the stop
                // that timed out.
                compose.tapTag("elteto.tab.connect", scroll = false)
                waitFor { compose.textShown("Disconnected", substring = false) }
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.logout")
                waitFor { compose.tagShown("elteto.account.continue_same_account") }
                compose.tapTag("elteto.account.continue_same_account")
                waitFor { compose.tagShown("elteto.email_auth.email") }
                // The stop-failed banner must not survive the later successful sign-out.
                assertFalse(compose.tagShown("elteto.session.stop_failed"))
            }
        }
    }

    @Test
    fun deletingTheAccountLandsOnANewGuest() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use { backend ->
            launchAsGuest().use {
                signIn(backend, "di@mail.test")
                val session = app.container.sessionRepository.sessionState
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.delete")
                compose.tapTag("elteto.account.delete.submit", scroll = false)
                // Only a new client/register gives a guest token; the deleted account's email is gone.
                waitFor { session.value is SessionState.Guest && compose.tagShown("elteto.tab.account") }
                // Deleting the account leaves no stored reason for requiring a login.
                assertEquals(null, runBlocking { app.container.appPreferencesStore.loginRequiredReason.first() })
            }
        }
    }

    @Test
    fun communicationPreferenceSwitchesShowTheStoredValuesAndSendAChange() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use {
            launchAsGuest().use {
                val growth = app.container.growthRepository
                // Stored on the account before the tab opens: growth push off.
                io { growth.updateCommunicationPreferences(growth.getCommunicationPreferences().preferenceVersion, CommunicationPreferencesChange(pushGrowthEnabled = false)) }
                compose.tapTag("elteto.tab.account", scroll = false)
                waitFor { compose.tagShown("elteto.growth.preference.email") }
                // Read in the order in_app, push, email: only in-app is on once push growth has
                // been turned off.
                assertEquals(listOf(true, false, false), listOf("in_app", "push", "email").map { isOn("elteto.growth.preference.$it") })
                compose.tapTag("elteto.growth.preference.email")
                waitFor { io { growth.getCommunicationPreferences() }.emailGrowthEnabled }
                waitFor { isOn("elteto.growth.preference.email") }
            }
        }
    }

    @Test
    fun shareDebugLogsOffersTheFilesAsContentUris() {
        BackendStandIn.start(URI(BuildConfig.TEST_API_BASE_URL).port).use {
            launchAsGuest().use {
                // Enabled before a line is written, so there is a log file to share.
                io { app.container.appPreferencesStore.setDebugFileLoggingEnabled(true) }
                EltetoFileLogger.append(app, EltetoLogProcess.APP, "a line to share")
                compose.tapTag("elteto.tab.account", scroll = false)
                compose.tapTag("elteto.account.debug_logs")
                compose.tapTag("elteto.account.debug_logs.share")
                // The share tap starts a chooser; its EXTRA_INTENT holds the send intent with the
                // files.
                val chooser = shadowOf(app).nextStartedActivity
                val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
                val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
                assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
                // The list must be non-empty, and every URI must use the content scheme with the
                // package name plus .fileprovider as authority.
                assertTrue(uris.isNotEmpty() && uris.all { it.scheme == "content" && it.authority == app.packageName + ".fileprovider" })
            }
        }
    }
}
