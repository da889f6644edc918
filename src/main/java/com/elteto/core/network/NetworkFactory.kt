package com.elteto.core.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

object NetworkFactory {

    private val json = Json {
        // Fields the server adds that the models lack are skipped rather than failing decoding.
        ignoreUnknownKeys = true
    }

    // Tracks every set of clients created through this factory so pooled
    // connections can be evicted in one pass.
    private val createdClients: MutableList<EndpointPolicyClients> =
        Collections.synchronizedList(mutableListOf<EndpointPolicyClients>())

    // Keeps companion services bound to the same Retrofit instance as the
    // primary EltetoApiService; keyed by identity.
    private val retrofitByService: MutableMap<EltetoApiService, Retrofit> = Collections.synchronizedMap(IdentityHashMap<EltetoApiService, Retrofit>())

    // Variant that always reports the device as online.
    fun createApiService(
        sessionSnapshotProvider: RequestSessionSnapshotProvider,
        guestSessionRepairHandler: GuestSessionRepairHandler? = null,
        unauthorizedHandler: UnauthorizedHandler? = null,
        missingSessionRecovery: MissingSessionRecovery? = null,
        authDiagnosticsReporter: AuthDiagnosticsReporter? = null,
        baseUrl: String = EltetoEnvironment.DEFAULT_API_BASE_URL,
        apiBaseUrlManager: ApiBaseUrlManager? = null,
        sharedNodeAcceptanceSessionController: SharedNodeAcceptanceSessionController = SharedNodeAcceptanceSessionController(false),
        growthAcceptanceModeController: GrowthAcceptanceModeController = GrowthAcceptanceModeController(false),
        growthReactivationSupported: Boolean = true,
        connectionOwnershipEnabled: () -> Boolean = { false },
        clientIdentityProvider: ClientIdentityProvider? = null,
        boostCapabilitySupported: () -> Boolean = { false },
        enableDebugLogging: Boolean = false,
        autoSelectCapabilitySupported: () -> Boolean = { false },
        sessionRenewHandler: SessionRenewHandler? = null
    ): EltetoApiService = createApiService(
        networkStateProvider = { DeviceNetworkState.ONLINE },
        sessionSnapshotProvider = sessionSnapshotProvider,
        guestSessionRepairHandler = guestSessionRepairHandler,
        unauthorizedHandler = unauthorizedHandler,
        missingSessionRecovery = missingSessionRecovery,
        authDiagnosticsReporter = authDiagnosticsReporter,
        baseUrl = baseUrl,
        apiBaseUrlManager = apiBaseUrlManager,
        sharedNodeAcceptanceSessionController = sharedNodeAcceptanceSessionController,
        growthAcceptanceModeController = growthAcceptanceModeController,
        growthReactivationSupported = growthReactivationSupported,
        connectionOwnershipEnabled = connectionOwnershipEnabled,
        clientIdentityProvider = clientIdentityProvider,
        boostCapabilitySupported = boostCapabilitySupported,
        enableDebugLogging = enableDebugLogging,
        autoSelectCapabilitySupported = autoSelectCapabilitySupported,
        sessionRenewHandler = sessionRenewHandler
    )

    /**
     * Both test fault switches default to off, so callers that omit them get no injected faults.
     */
    fun createApiService(
        networkStateProvider: () -> DeviceNetworkState,
        sessionSnapshotProvider: RequestSessionSnapshotProvider,
        guestSessionRepairHandler: GuestSessionRepairHandler? = null,
        unauthorizedHandler: UnauthorizedHandler? = null,
        missingSessionRecovery: MissingSessionRecovery? = null,
        authDiagnosticsReporter: AuthDiagnosticsReporter? = null,
        baseUrl: String = EltetoEnvironment.DEFAULT_API_BASE_URL,
        apiBaseUrlManager: ApiBaseUrlManager? = null,
        sharedNodeAcceptanceSessionController: SharedNodeAcceptanceSessionController = SharedNodeAcceptanceSessionController(false),
        growthAcceptanceModeController: GrowthAcceptanceModeController = GrowthAcceptanceModeController(false),
        growthReactivationSupported: Boolean = true,
        connectionOwnershipEnabled: () -> Boolean = { false },
        clientIdentityProvider: ClientIdentityProvider? = null,
        boostCapabilitySupported: () -> Boolean = { false },
        enableDebugLogging: Boolean = false,
        autoSelectCapabilitySupported: () -> Boolean = { false },
        sessionRenewHandler: SessionRenewHandler? = null,
        unauthorizedFaultActive: () -> Boolean = { false },
        trafficStateHangActive: () -> Boolean = { false }
    ): EltetoApiService {
        // OkHttp runs application interceptors in the order they are added, the first outermost.
        // NetworkAvailabilityInterceptor therefore sees every request first, and the two test
        // fault interceptors, added last, sit closest to the network, inside
        // BearerAuthInterceptor. The callTimeout of 30 s caps the whole call, so a 10 s connect
        // followed by a 20 s read already uses the full budget.
        val replayBoundClientBuilder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(NetworkAvailabilityInterceptor(networkStateProvider))
        if (clientIdentityProvider != null) {
            replayBoundClientBuilder.addInterceptor(ClientIdentityInterceptor(clientIdentityProvider))
        }
        if (apiBaseUrlManager != null) {
            replayBoundClientBuilder.addInterceptor(ApiBaseUrlInterceptor(apiBaseUrlManager, networkStateProvider))
        }
        replayBoundClientBuilder
            .addInterceptor(RequestIdInterceptor())
            .addInterceptor(ServerClockSkewInterceptor())
            .addInterceptor(
                ClientCapabilitiesInterceptor(
                    sharedNodeAcceptanceSessionController = sharedNodeAcceptanceSessionController,
                    growthAcceptanceModeController = growthAcceptanceModeController,
                    growthReactivationSupported = growthReactivationSupported,
                    connectionOwnershipEnabled = connectionOwnershipEnabled,
                    boostCapabilitySupported = boostCapabilitySupported,
                    autoSelectCapabilitySupported = autoSelectCapabilitySupported
                )
            )
            .addInterceptor(NetworkDebugInterceptor(enableDebugLogging))
            .addInterceptor(
                BearerAuthInterceptor(
                    sessionSnapshotProvider,
                    guestSessionRepairHandler,
                    unauthorizedHandler,
                    missingSessionRecovery,
                    authDiagnosticsReporter,
                    sessionRenewHandler
                )
            )
            .addInterceptor(TestUnauthorizedFaultInterceptor(unauthorizedFaultActive))
            .addInterceptor(TestTrafficStateHangInterceptor(trafficStateHangActive))
        // The builder is handed over here, so every interceptor has to be added above this line to
        // reach the clients.
        val clients = endpointPolicyClients(replayBoundClientBuilder)

        // Every call goes through EndpointPolicyCallFactory rather than a single OkHttpClient, so
        // a client can be picked for each call.
        val retrofit = Retrofit.Builder()
            .baseUrl(apiVersionBaseUrl(baseUrl))
            .callFactory(EndpointPolicyCallFactory(clients))
            .addConverterFactory(
                RawJsonCapturingConverterFactory(
                    json,
                    json.asConverterFactory("application/json".toMediaType())
                )
            )
            .build()

        // Entries are never removed, so every client set stays reachable for
        // evictPooledConnections.
        createdClients.add(clients)
        val service = retrofit.create(EltetoApiService::class.java)
        // Keyed by identity, so only the exact instance returned here finds its Retrofit. Entries
        // are never removed.
        retrofitByService[service] = retrofit
        return service
    }

    /**
     * Returns null for a service not created by this factory. Otherwise the companion shares the
     * base URL, call factory and converters of base.
     */
    fun <T> createCompanionService(
        base: EltetoApiService,
        serviceClass: Class<T>
    ): T? = retrofitByService[base]?.create(serviceClass)

    // Evicts idle pooled connections across every OkHttpClient created by
    // this factory.
    fun evictPooledConnections() {
        // Iterating a synchronized list needs its lock, so the list is copied under the lock and
        // evictAll runs outside it, without blocking createApiService.
        val snapshot = synchronized(createdClients) { createdClients.toList() }
        snapshot.forEach { clients ->
            clients.default.connectionPool.evictAll()
            // ConnectionPool.evictAll closes only idle connections, so calls already in flight on
            // any of the three clients keep running.
            clients.neverReplay.connectionPool.evictAll()
            clients.oneTimeProbe.connectionPool.evictAll()
        }
    }
}
