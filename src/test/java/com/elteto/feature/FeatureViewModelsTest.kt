package com.elteto.feature

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.auth.AndroidDeviceIdProvider
import com.elteto.core.auth.DefaultAuthRepository
import com.elteto.core.auth.DefaultSessionRepository
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.auth.StaticAppVersionProvider
import com.elteto.core.data.DefaultAppConfigRepository
import com.elteto.core.data.DefaultGeoAssetRepository
import com.elteto.core.data.DefaultPassiveServerLatencyRepository
import com.elteto.core.data.DefaultServerRepository
import com.elteto.core.data.DefaultSubscriptionRepository
import com.elteto.core.data.DefaultTrafficSyncRepository
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.PassiveServerLatencySnapshot
import com.elteto.core.model.SessionState
import com.elteto.core.network.NetworkFactory
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.GroupedServerCacheStore
import com.elteto.core.storage.KeystoreSessionStore
import com.elteto.core.storage.TrafficSyncStore
import com.elteto.feature.auth.EmailAuthDependencies
import com.elteto.feature.auth.EmailAuthMessage
import com.elteto.feature.auth.EmailAuthMode
import com.elteto.feature.auth.EmailAuthStage
import com.elteto.feature.auth.EmailAuthViewModel
import com.elteto.feature.bootstrap.BootstrapDependencies
import com.elteto.feature.bootstrap.BootstrapDestination
import com.elteto.feature.bootstrap.BootstrapFailureCode
import com.elteto.feature.bootstrap.BootstrapNetworkState
import com.elteto.feature.bootstrap.BootstrapViewModel
import com.elteto.feature.servers.ServerFilter
import com.elteto.feature.servers.ServerListDependencies
import com.elteto.feature.servers.ServerListViewModel
import com.elteto.testing.BackendStandIn
import java.io.File
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider

/** The bootstrap, email sign-in and server list view models over the real repositories and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeatureViewModelsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn.start()
    private val deviceIds = AndroidDeviceIdProvider(context)
    private val version = StaticAppVersionProvider("2.2.11")
    private val sessions = run {
        // install() runs here so the provider is present before KeystoreSessionStore is built. It
        // returns early when a provider of its class is already installed, so later test instances
        // in the same JVM keep the same in-memory keys.
        AndroidKeyStoreProvider.install()
        DefaultSessionRepository(KeystoreSessionStore(context), deviceIds)
    }
    /**
     * The client gets its session through SessionTokenProvider over the same sessions repository
     * that auth writes and the tests assert on.
     */
    private val api = NetworkFactory.createApiService(sessionSnapshotProvider = SessionTokenProvider(sessions), baseUrl = backend.baseUrl)
    private val auth = DefaultAuthRepository(api, sessions)
    /**
     * The DataStore override uses a file named with a random UUID, so the preferences of each test
     * instance start from a file that does not exist yet.
     */
    private val prefs = AppPreferencesStore(
        context,
        dataStoreOverride = PreferenceDataStoreFactory.create { File(context.filesDir, "prefs-${UUID.randomUUID()}.preferences_pb") },
    )
    /**
     * One instance is passed to both the bootstrap and the server list view models, and the tests
     * read its groupedServers flow directly.
     */
    private val servers = DefaultServerRepository(api, GroupedServerCacheStore(context))

    @After
    fun stop() = backend.close()

    /** Runs the main looper (where the view models' coroutines resume) until [done] holds. */
    private fun awaitUntil(done: () -> Boolean) {
        // The deadline is 15 seconds of wall time, and check() throws IllegalStateException("timed
        // out") once it passes while done() is still false.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun bootstrap(network: MutableStateFlow<BootstrapNetworkState>) = BootstrapViewModel(
        BootstrapDependencies(
            prefs, sessions, auth, deviceIds, version,
            DefaultAppConfigRepository(api, prefs),
            DefaultGeoAssetRepository(
                File(context.filesDir, "geo"),
                geoIpBaseUrl = "${backend.baseUrl}/geo/geoip",
                geoSiteBaseUrl = "${backend.baseUrl}/geo/geosite",
            ),
            servers,
            networkState = network,
        ),
    )

    @Test
    fun privacyThenOnboardingGateHomeWhichRegistersAGuestAndLoadsServers() {
        val vm = bootstrap(MutableStateFlow(BootstrapNetworkState.ONLINE))
        // With the fresh preferences file nothing has been accepted yet, so the first destination
        // reached is PRIVACY.
        awaitUntil { vm.uiState.value.destination == BootstrapDestination.PRIVACY }
        runBlocking { prefs.setPrivacyAccepted(true) }
        // The acceptance is written straight to the store, and retry() makes the view model look
        // again, which must now reach ONBOARDING.
        vm.retry()
        awaitUntil { vm.uiState.value.destination == BootstrapDestination.ONBOARDING }
        runBlocking { prefs.setOnboardingCompleted(true) }
        vm.onHomeEntered()
        awaitUntil { vm.uiState.value.isDataReady }
        assertEquals(BootstrapDestination.HOME, vm.uiState.value.destination)
        assertTrue(sessions.sessionState.value is SessionState.Guest)
        assertTrue(servers.groupedServers.value.any { it.id == "srv-de-1" })
    }

    @Test
    fun offlineStartShowsHomeWithTheOfflineNoticeAndRecoversWhenTheNetworkReturns() {
        runBlocking {
            // Both gates are passed before the view model exists, so an offline start can land on
            // HOME.
            prefs.setPrivacyAccepted(true)
            prefs.setOnboardingCompleted(true)
        }
        val network = MutableStateFlow(BootstrapNetworkState.OFFLINE)
        val vm = bootstrap(network)
        awaitUntil { vm.uiState.value.failureCode != null }
        assertEquals(BootstrapDestination.HOME, vm.uiState.value.destination)
        assertEquals(BootstrapFailureCode.N1, vm.uiState.value.failureCode)
        assertTrue(vm.uiState.value.errorMessage!!.startsWith("No internet connection."))
        // Only the flow's value changes and retry() is not called, so reaching isDataReady with
        // the error cleared shows that the view model reacts to the network state by itself.
        network.value = BootstrapNetworkState.ONLINE
        awaitUntil { vm.uiState.value.isDataReady }
        assertEquals(null, vm.uiState.value.errorMessage)
        assertTrue(sessions.sessionState.value is SessionState.Guest)
    }

    /**
     * A null message or any other variant makes the cast throw, which fails the test instead of
     * comparing the wrong text.
     */
    private fun english(message: EmailAuthMessage?) = (message as EmailAuthMessage.Localized).english

    @Test
    fun emailCodeIsSentRateLimitedOnAnEarlyResendRefusedWhenWrongAndSignsIn() {
        val vm = EmailAuthViewModel(EmailAuthDependencies(auth, deviceIds, version), EmailAuthMode.LOGIN)
        vm.updateEmail("cara@")
        // The assertion follows sendCode() with no looper pass, so "cara@" must be refused
        // synchronously.
        vm.sendCode()
        assertEquals("Enter a valid email address.", english(vm.uiState.value.errorMessage))

        vm.updateEmail(" Cara@Mail.test ")
        vm.sendCode()
        awaitUntil { vm.uiState.value.stage == EmailAuthStage.ENTER_CODE && !vm.uiState.value.isLoading }
        assertTrue(vm.uiState.value.resendSecondsRemaining > 0)
        // Resending while resendSecondsRemaining is above zero must set a rate-limit countdown and
        // the OTP_NOT_RECEIVED help article.
        vm.resendCode()
        awaitUntil { vm.uiState.value.rateLimitSecondsRemaining > 0 }
        assertEquals(HelpArticle.OTP_NOT_RECEIVED, vm.uiState.value.errorHelpArticle)
        // Advancing the looper clock 61 minutes runs every main-looper task delayed within that
        // span, so countdowns scheduled there are over before the code is submitted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))

        val code = backend.emailCode("cara@mail.test")
        // Each digit moves up by one and 9 wraps to 0, so every position differs. For example,
        // 123989 becomes 234090, which is certain to be wrong.
        vm.updateCode(code.map { if (it == '9') '0' else it + 1 }.joinToString(""))
        vm.submitCode()
        awaitUntil { vm.uiState.value.errorMessage != null && !vm.uiState.value.isLoading }
        assertEquals("Verification failed.", english(vm.uiState.value.errorMessage))
        assertEquals(HelpArticle.OTP_INVALID_EXPIRED, vm.uiState.value.errorHelpArticle)

        vm.updateCode(code)
        vm.submitCode()
        awaitUntil { vm.uiState.value.completedAuth != null }
        assertTrue(vm.uiState.value.completedAuth!!.verificationResult.isNewUser)
        assertEquals("cara@mail.test", (sessions.sessionState.value as SessionState.Authenticated).email)
    }

    private fun startedServerList(): ServerListViewModel {
        // The view model shares the test's prefs and servers, and waits until sections exist and
        // no refresh is running before it is returned.
        val vm = ServerListViewModel(
            ServerListDependencies(
                prefs, servers, DefaultPassiveServerLatencyRepository(prefs), DefaultSubscriptionRepository(api, prefs),
                DefaultTrafficSyncRepository(TrafficSyncStore(context)),
            ),
        )
        vm.onScreenStarted()
        awaitUntil { vm.uiState.value.sections.isNotEmpty() && !vm.uiState.value.isRefreshing }
        return vm
    }

    @Test
    fun serverListFiltersSearchesLocksProForAGuestAndPersistsAPick() {
        // A guest is registered first so the list is loaded for a guest, for whom srv-us-1 must
        // come back locked.
        runBlocking { auth.registerGuest(deviceIds.currentDeviceId(), "2.2.11") }
        val vm = startedServerList()
        val pro = vm.uiState.value.servers.first { it.id == "srv-us-1" }
        assertTrue(pro.requiresUpgrade && !pro.isSelectable)

        vm.setFilter(ServerFilter.PRO)
        // The filter result is read right after setFilter with no looper pass, so filtering must
        // apply synchronously.
        assertEquals(listOf("srv-us-1"), vm.uiState.value.servers.map { it.id })
        vm.setFilter(ServerFilter.ALL)
        vm.updateSearchText("amsterdam")
        // The looper clock is advanced 200 ms before the result is read, so search work delayed by
        // up to that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val found = vm.uiState.value.servers
        assertEquals(listOf("srv-nl-1"), found.map { it.id })
        // While a search matches, the list is expected as flat servers with no sections.
        assertTrue(vm.uiState.value.sections.isEmpty())

        var picked = false
        // The callback only flips picked. Once it has run, the id stored as the last selection
        // must be the clicked server's.
        vm.onServerClicked(found.single()) { picked = true }
        awaitUntil { picked }
        assertEquals("srv-nl-1", runBlocking { prefs.lastSelectedServerId.first() })
        assertFalse(found.single().requiresUpgrade)
    }

    @Test
    fun serverListKeepsAStoredLatencyHiddenWhileTheSpeedTestIsOff() {
        runBlocking {
            auth.registerGuest(deviceIds.currentDeviceId(), "2.2.11")
            prefs.setPassiveServerLatencySnapshots(listOf(PassiveServerLatencySnapshot("srv-nl-1", "127.0.0.1", 24451, 999, 0)))
        }
        val vm = startedServerList()
        // No speed test flag is stored, so it is off; the favorite makes the list emit again.
        vm.toggleFavorite("srv-nl-1")
        awaitUntil { vm.uiState.value.favoriteServers.isNotEmpty() }
        // The asserted 25 differs from the 999 stored in the snapshot, so the row's latencyMs is
        // not taken from that stored snapshot while the speed test is off.
        assertEquals(25, vm.uiState.value.servers.first { it.id == "srv-nl-1" }.latencyMs)
    }

}
