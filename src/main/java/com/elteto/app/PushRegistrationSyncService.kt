package com.elteto.app

import android.util.Log
import com.elteto.core.auth.DeviceIdProvider
import com.elteto.core.auth.SessionRepository
import com.elteto.core.data.PushRegistrationRepository
import com.elteto.core.model.PushAuthorizationStatus
import com.elteto.core.model.PushRegistrationPayload
import com.elteto.core.model.SessionState
import com.elteto.core.network.defaultClientCapabilities
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Registers this device's push token with the backend. A registration is sent only when its
 * fingerprint differs from the last one sent, so a new session, auth generation or server device
 * id, a new token, locale or permission answer registers again.
 */
internal class PushRegistrationSyncService(
    private val sessionRepository: SessionRepository,
    private val pushTokenProvider: PushTokenProvider,
    private val registrationStateStore: PushRegistrationStateStore,
    private val pushRegistrationRepository: PushRegistrationRepository,
    private val notificationPermissionStateManager: NotificationPermissionStateManager,
    private val deviceIdProvider: DeviceIdProvider,
    scope: CoroutineScope,
) {
    private val mutex = Mutex()

    init {
        scope.launch {
            sessionRepository.sessionState
                .map { it.sessionRegistrationMarker() }
                .distinctUntilChanged()
                .collect { sync() }
        }
    }

    /** The permission answer changes the authorization status sent with the token. */
    suspend fun onPermissionResult() = sync()

    /** A token from Firebase's onNewToken is cached, then registered. */
    suspend fun registerToken(token: String) {
        pushTokenProvider.cacheToken(token)
        sync()
    }

    /** Also the device metadata sync of each return to the foreground. */
    suspend fun sync() = mutex.withLock {
        if (!sessionRepository.waitUntilReady()) return@withLock
        val session = sessionRepository.sessionState.value
        if (session == SessionState.LoggedOut) return@withLock
        val token = pushTokenProvider.currentToken() ?: return@withLock
        val status = notificationPermissionStateManager.currentAuthorizationStatus()
        val payload = PushRegistrationPayload(
            token = token,
            platform = "android",
            deviceId = deviceIdProvider.currentDeviceId(),
            pushEnabled = status == PushAuthorizationStatus.AUTHORIZED,
            appVersion = BuildConfig.VERSION_NAME,
            appBuild = BuildConfig.VERSION_CODE,
            locale = registrationStateStore.currentLocaleTag(),
            authorizationStatus = status,
            capabilities = defaultClientCapabilities(growthReactivationSupported = true, AutoSelectBuildPolicy.declaresCapability),
        )
        val fingerprint = "${session.sessionRegistrationMarker()}|${payload.hashCode()}"
        if (fingerprint == registrationStateStore.lastRegisteredFingerprint()) return@withLock
        try {
            pushRegistrationRepository.register(payload)
            registrationStateStore.setLastRegisteredFingerprint(fingerprint)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The stored fingerprint is left as it was, so the next trigger tries again.
            Log.w("EltetoPushSync", "Push registration failed: ${error::class.java.simpleName}")
        }
    }
}
