package com.elteto.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ApplicationProvider
import com.elteto.core.auth.AndroidDeviceIdProvider
import com.elteto.core.auth.DefaultAuthRepository
import com.elteto.core.auth.DefaultSessionRepository
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.data.DefaultAppConfigRepository
import com.elteto.core.data.DefaultPushRegistrationRepository
import com.elteto.core.data.DefaultNotificationCenterRepository
import com.elteto.core.data.DiagnosticsRepository
import com.elteto.core.data.DiagnosticsTrigger
import com.elteto.core.data.RetrofitDiagnosticsRemoteDataSource
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceRegisterRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.NetworkFactory
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionType
import com.elteto.core.storage.AppNotificationStore
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.storage.KeystoreSessionStore
import com.elteto.testing.BackendStandIn
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class NotificationsUpdateDiagnosticsTest {
    @get:Rule
    val compose = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = BackendStandIn.start()

    @After
    fun stop() = backend.close()

    private fun guestApi(): EltetoApiService {
        val deviceId = "device-${UUID.randomUUID()}"
        fun api(token: String?) = NetworkFactory.createApiService(
            networkStateProvider = { DeviceNetworkState.ONLINE },
            sessionSnapshotProvider = { RequestSessionSnapshot(RequestSessionType.GUEST, token, 1L, deviceId) },
            baseUrl = backend.baseUrl,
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
    fun notificationCenterOpensAMessageMarksAllReadAndHidesOne() {
        backend.stub("POST", "messages", """{"title":"First","body":"One","deeplink":"exampleapp://checkout/return?result=success"}""")
        backend.stub("POST", "messages", """{"title":"Second","body":"Two"}""")
        val api = guestApi()
        val model = NotificationCenterViewModel(DefaultNotificationCenterRepository(api, AppNotificationStore(context)))
        val first = model.notifications.await { list -> list.map { it.title }.containsAll(listOf("First", "Second")) }
            .first { it.title == "First" }

        // Opening marks the message read and shows its detail, whose call to action is its route.
        model.open(first.id)
        val opened = model.selectedNotification.await { it != null }!!
        assertEquals(AppExternalRoute.CheckoutReturn(CheckoutReturnResult.SUCCESS), AppExternalRouteParser.parseNotification(opened))

        model.markAllRead()
        model.notifications.await { list -> list.all { it.isRead } }
        model.hide(first.id)
        model.notifications.await { list -> list.none { it.id == first.id } }
        model.selectedNotification.await { it == null }

        // The backend holds the same: the hidden one gone, the rest read.
        val fresh = DefaultNotificationCenterRepository(api, AppNotificationStore(context))
        runBlocking { fresh.refresh() }
        assertTrue(fresh.notifications.value.let { list -> list.none { it.title == "First" } && list.all { it.isRead } && list.any { it.title == "Second" } })
    }

    @Test
    fun theFirebaseTokenIsRegisteredForTheGuestSession() {
        AndroidKeyStoreProvider.install()
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("p").setApiKey("k").build())
        val deviceIds = AndroidDeviceIdProvider(context)
        val sessions = runBlocking { DefaultSessionRepository(KeystoreSessionStore(context), deviceIds).apply { restore() } }
        val api = NetworkFactory.createApiService(sessionSnapshotProvider = SessionTokenProvider(sessions), baseUrl = backend.baseUrl)
        runBlocking { DefaultAuthRepository(api, sessions).registerGuestIfSessionMissing(deviceIds.currentDeviceId(), "2.2.11") }
        val preferences = AppPreferencesStore(context)
        PushRegistrationSyncService(
            sessions,
            FirebasePushTokenProvider(context, preferences),
            DefaultPushRegistrationStateStore(preferences),
            DefaultPushRegistrationRepository(api),
            DefaultNotificationPermissionStateManager(context, preferences),
            deviceIds,
            CoroutineScope(Dispatchers.Default),
        )
        val token = FirebaseMessaging.getInstance().token.result
        val deadline = System.currentTimeMillis() + 20_000
        while (!backend.stub("GET", "records?kind=push_register").contains(token)) {
            check(System.currentTimeMillis() < deadline) { "token never registered" }
            Thread.sleep(50)
        }
    }

    @Test
    fun aPushBecomesANotificationWhoseTapOpensItsRoute() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val offerId = UUID.randomUUID().toString()
        val service = Robolectric.setupService(EltetoFirebaseMessagingService::class.java)
        service.onMessageReceived(
            RemoteMessage("m-1", mapOf("cta_deeplink" to "exampleapp://growth/reactivation?offer_id=$offerId"), RemoteMessage.Notification("Offer", "Come back")),
        )

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(offerId, (AppExternalRouteParser.parse(tap.data) as AppExternalRoute.GrowthReactivation).offerId)
        assertEquals("FCM", tap.getStringExtra("com.elteto.android.extra.REACTIVATION_ENTRY_SOURCE"))
    }

    @Test
    fun aForcedUpdateFromTheConfigShowsTheGate() {
        backend.stub("POST", "config", """{"effective_app_version":{"min_supported_version":"9.0.0","force_update":true}}""")
        val config = runBlocking { DefaultAppConfigRepository(guestApi(), AppPreferencesStore(context)).refresh() }
        val gate = evaluateAppUpdateGate(
            BuildConfig.VERSION_NAME,
            config.latestAppVersion,
            config.minSupportedAppVersion,
            config.forceUpdate == true,
            config.updateUrl,
            config.updateMessage,
        )!!
        assertEquals(AppUpdateMode.FORCE to "9.0.0", gate.mode to gate.minSupportedVersion)

        compose.setContent { AppUpdateDialog(gate, onUpdate = {}, dismiss = null) }
        compose.onNodeWithTag("elteto.update.force").assertExists()
    }

    @Test
    fun diagnosticsUploadsGiveACodeAndTheFeedbackFormSends() {
        val repository = DiagnosticsRepository(RetrofitDiagnosticsRemoteDataSource(guestApi()))
        val uploader = DiagnosticsUploader({ emptyList() }, { mapOf("app_version" to "2.2.11") }, repository, { _, _, _, _ -> })
        val controller = DiagnosticsUploadController(
            scope = CoroutineScope(Dispatchers.Default),
            configEnabled = MutableStateFlow(true),
            upload = uploader::upload,
            submitFeedbackCall = { subject, message -> repository.submitFeedback("other", subject, message, "2.2.11", "test") },
        )

        controller.open(DiagnosticsTrigger.USER)
        controller.confirm()
        val code = (controller.state.await { it is DiagnosticsUploadState.Succeeded } as DiagnosticsUploadState.Succeeded).code
        assertTrue(backend.stub("GET", "records?kind=diagnostics").contains(code))

        // A request the server asks for, with no verbose window, uploads at once under its id.
        controller.dismiss()
        controller.onConfig(com.elteto.core.model.DiagnosticsRequest("dr-1", "pending"), uploadEnabled = true)
        controller.state.await { it is DiagnosticsUploadState.RequestPrompt }
        controller.confirm()
        controller.state.await { it is DiagnosticsUploadState.Succeeded }
        assertTrue(backend.stub("GET", "records?kind=diagnostics").contains("\"request_id\": \"dr-1\""))

        controller.dismiss()
        controller.submitFeedback("Slow", "Pages load slowly", attachLogs = true)
        val sent = controller.state.await { it is DiagnosticsUploadState.FeedbackSent } as DiagnosticsUploadState.FeedbackSent
        assertTrue(sent.code != null && backend.stub("GET", "records?kind=feedback").contains("Pages load slowly"))
    }
}
