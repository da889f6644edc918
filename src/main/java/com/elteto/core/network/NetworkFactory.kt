/*
 * Builds the Retrofit-backed EltetoApiService on top of an ordered chain of OkHttp interceptors,
 * and holds the helpers and constants those interceptors use. createApiService configures one
 * OkHttpClient.Builder and derives three clients from it with endpointPolicyClients. It hands
 * those clients to EltetoApiService's Retrofit through EndpointPolicyCallFactory and records both
 * the clients and the Retrofit for each service it creates. createCompanionService reuses a
 * recorded Retrofit, and evictPooledConnections walks the recorded clients. The top-level helpers
 * read Retrofit's Invocation tag or peek at response bodies, so interceptors can classify requests
 * and 401 errors without consuming the body.
 */
package com.elteto.core.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.Retrofit

/**
 * Singleton, so both registries below are shared by every caller; the code in this object only
 * ever adds entries to them.
 */
object NetworkFactory {

    /**
     * Ignoring unknown keys lets responses with extra fields decode instead of throwing; the same
     * instance backs both the raw-capturing wrapper and the kotlinx converter.
     */
    private val json = Json {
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
     * Full variant; the two trailing fault lambdas default to false, so their interceptors are
     * installed but idle unless a caller supplies them.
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
        // callTimeout caps the whole call at 30 seconds, including redirects and retries, on top
        // of the per-phase connect, read and write limits. Application interceptors see the
        // request in the order they are added, so the availability check runs first.
        val replayBoundClientBuilder = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(NetworkAvailabilityInterceptor(networkStateProvider))
        // Optional interceptors are added only when their dependency is supplied; leaving one out
        // does not change the relative order of the rest.
        if (clientIdentityProvider != null) {
            replayBoundClientBuilder.addInterceptor(ClientIdentityInterceptor(clientIdentityProvider))
        }
        if (apiBaseUrlManager != null) {
            replayBoundClientBuilder.addInterceptor(ApiBaseUrlInterceptor(apiBaseUrlManager, networkStateProvider))
        }
        // Because the two test interceptors are added after BearerAuthInterceptor, they sit closer
        // to the network, and any response they produce passes back through the auth interceptor.
        replayBoundClientBuilder
            .addInterceptor(RequestIdInterceptor())
            .addInterceptor(ServerClockSkewInterceptor())
            .addInterceptor(
                ClientCapabilitiesInterceptor(
                    acceptanceSessionController = sharedNodeAcceptanceSessionController,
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
        // All three clients derive from this builder, so every interceptor above applies to each
        // of them.
        val clients = endpointPolicyClients(replayBoundClientBuilder)

        // Responses go through RawJsonCapturingConverterFactory, which wraps the kotlinx
        // converter; both use the lenient json instance.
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

        // The Retrofit is stored under the exact proxy instance returned below; because the map
        // compares by identity, companion lookups need that same object.
        createdClients.add(clients)
        val service = retrofit.create(EltetoApiService::class.java)
        retrofitByService[service] = retrofit
        return service
    }

    /**
     * Returns null for any service this factory did not create, for example a test fake. Otherwise
     * the companion shares the base service's base URL, call factory, clients and converters.
     */
    fun <T> createCompanionService(
        base: EltetoApiService,
        serviceClass: Class<T>
    ): T? = retrofitByService[base]?.create(serviceClass)

    // Evicts idle pooled connections across every OkHttpClient created by
    // this factory.
    fun evictPooledConnections() {
        // A synchronizedList has to be locked by hand while it is iterated, so the list is copied
        // under the lock. Eviction then runs outside the lock and does not block a concurrent
        // createApiService.
        val snapshot = synchronized(createdClients) { createdClients.toList() }
        snapshot.forEach { clients ->
            clients.default.connectionPool.evictAll()
            // The never-replay and probe clients each get their own ConnectionPool in
            // endpointPolicyClients, so each pool must be evicted separately.
            clients.neverReplay.connectionPool.evictAll()
            clients.oneTimeProbe.connectionPool.evictAll()
        }
    }
}

/**
 * Every policy except NEVER, including DEFAULT, permits the replay.
 */
internal fun shouldReplayUnauthorizedRequest(replayPolicy: EndpointReplayPolicy): Boolean {
    return replayPolicy != EndpointReplayPolicy.NEVER
}

internal fun endpointPolicyClients(
    builder: OkHttpClient.Builder
): EndpointPolicyClients {
    // The base client keeps the builder's settings and pool. The never-replay client turns off
    // redirects and OkHttp's retry on connection failure, takes a fresh pool so it never reuses
    // the base client's connections, and adds a network-level guard.
    val baseClient = builder.build()
    val neverReplayClient = baseClient.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .connectionPool(ConnectionPool())
        .addNetworkInterceptor(NeverReplayFollowUpGuardInterceptor())
        .build()
    // The third client copies the never-replay settings and guard but gets yet another pool, which
    // keeps its connections apart from both other clients.
    return EndpointPolicyClients(
        baseClient,
        neverReplayClient,
        neverReplayClient.newBuilder()
            .connectionPool(ConnectionPool())
            .build()
    )
}

/**
 * The path match ignores the query string. A trailing slash such as "/client/node-probe/" does not
 * match, because unlike requiresSharedNodeAcceptanceSession this check does not trim it.
 */
internal fun Request.isOneTimeSharedNodeProbe(): Boolean =
    method == "POST" && url.encodedPath.endsWith("/client/node-probe")

internal fun Response.hasAuthorizationHeaderRequiredError(): Boolean {
    // peekBody reads at most 8 KiB without consuming the body, so the response can still be passed
    // on. Any read failure yields "" and therefore false.
    val body = runCatching { peekBody(MAX_UNAUTHORIZED_ERROR_BODY_BYTES).string() }.getOrDefault("")
    return AUTHORIZATION_HEADER_REQUIRED_ERROR_REGEX.containsMatchIn(body)
}

/**
 * Works like the check above; whitespace around the colon is tolerated, so {"error" : "invalid or
 * expired token"} matches.
 */
internal fun Response.hasInvalidOrExpiredTokenError(): Boolean {
    val body = runCatching { peekBody(MAX_UNAUTHORIZED_ERROR_BODY_BYTES).string() }.getOrDefault("")
    return INVALID_OR_EXPIRED_TOKEN_ERROR_REGEX.containsMatchIn(body)
}

/**
 * A request built without Retrofit, or a method without EndpointContract, falls back to the
 * defaults: auth required, no unauthorized policy, DEFAULT replay (which is replayable), and no
 * opportunistic token.
 */
internal fun Request.endpointContract(): ResolvedEndpointContract {
    val method = tag(Invocation::class.java)?.method()
    val annotation = method?.getAnnotation(EndpointContract::class.java)
    return ResolvedEndpointContract(
        requiresAuth = annotation?.requiresAuth ?: true,
        unauthorizedPolicy = annotation?.unauthorizedPolicy ?: EndpointUnauthorizedPolicy.NONE,
        replayPolicy = annotation?.replayPolicy ?: EndpointReplayPolicy.DEFAULT,
        attachTokenIfPresent = annotation?.attachTokenIfPresent ?: false
    )
}

private const val API_VERSION_PATH_PREFIX = "/api/v1"
private const val AUTHORIZATION_HEADER = "Authorization"
private const val TAG = "EltetoNetwork"
/**
 * This body matches AUTHORIZATION_HEADER_REQUIRED_ERROR_REGEX, so
 * hasAuthorizationHeaderRequiredError recognizes a locally built response the same way as the
 * server's.
 */
private const val LOCAL_MISSING_SESSION_BODY =
    "{\"error\":\"authorization header required\",\"code\":\"LOCAL_SESSION_MISSING\"}"

internal const val CLIENT_CAPABILITIES_HEADER = "X-Client-Capabilities"
internal const val LOCAL_RESPONSE_HEADER = "X-Elteto-Local-Response"
internal const val SHARED_NODE_ACCEPTANCE_SESSION_HEADER = "X-Shared-Node-Acceptance-Session"

internal const val FREE_SHARED_NODES_CAPABILITY = "free_shared_nodes_v1"
internal const val SHARED_NODE_QUALITY_CAPABILITY = "shared_node_quality_v1"
internal const val SHARED_NODE_AUTO_CONNECT_CAPABILITY = "shared_node_auto_connect_v1"
internal const val SHARED_NODE_ACCEPTANCE_SESSION_CAPABILITY = "shared_node_acceptance_session_v1"
internal const val AUTO_SELECT_V1_CAPABILITY = "auto_select_v1"
internal const val GROWTH_ACCEPTANCE_CAPABILITY = "growth_acceptance_v1"
internal const val GROWTH_CAMPAIGNS_CAPABILITY = "growth_campaigns_v1"
internal const val GROWTH_REACTIVATION_CAPABILITY = "growth_reactivation_v1"
/**
 * These lists use ", " as the separator, the same one withoutGrowthReactivation joins with. For
 * example, GROWTH_CAPABILITIES becomes "growth_campaigns_v1" after that call.
 */
internal const val GROWTH_CAPABILITIES = "$GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY"
internal const val GROWTH_ACCEPTANCE_CAPABILITIES = "$GROWTH_ACCEPTANCE_CAPABILITY, $GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY, $FREE_SHARED_NODES_CAPABILITY, $SHARED_NODE_QUALITY_CAPABILITY"
internal const val SHARED_NODE_CAPABILITIES = "$FREE_SHARED_NODES_CAPABILITY, $SHARED_NODE_QUALITY_CAPABILITY, $SHARED_NODE_AUTO_CONNECT_CAPABILITY, $GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY"
/**
 * Identical to SHARED_NODE_CAPABILITIES except that the acceptance-session capability takes the
 * place of the auto-connect capability.
 */
internal const val SHARED_NODE_ACCEPTANCE_CAPABILITIES = "$FREE_SHARED_NODES_CAPABILITY, $SHARED_NODE_QUALITY_CAPABILITY, $SHARED_NODE_ACCEPTANCE_SESSION_CAPABILITY, $GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY"
internal const val AUTH_HARDENING_V1_CAPABILITY = "auth_hardening_v1"
internal const val CONNECTION_OWNERSHIP_CAPABILITY = "connection_ownership_v1"

/**
 * The five base entries always come first, in a fixed order. (false, false) yields 5 entries;
 * (true, true) yields 7, ending with growth_reactivation_v1 and then auto_select_v1.
 */
internal fun defaultClientCapabilities(
    growthReactivationSupported: Boolean,
    autoSelectCapabilitySupported: Boolean = false
): List<String> = buildList {
    add(FREE_SHARED_NODES_CAPABILITY)
    add(SHARED_NODE_QUALITY_CAPABILITY)
    add(SHARED_NODE_AUTO_CONNECT_CAPABILITY)
    add(GROWTH_CAMPAIGNS_CAPABILITY)
    add(AUTH_HARDENING_V1_CAPABILITY)
    if (growthReactivationSupported) add(GROWTH_REACTIVATION_CAPABILITY)
    if (autoSelectCapabilitySupported) add(AUTO_SELECT_V1_CAPABILITY)
}

/**
 * Only exact matches are dropped after trimming, and empty segments survive: "a,,b" becomes "a, ,
 * b".
 */
internal fun String.withoutGrowthReactivation(): String {
    return split(',')
        .map { capability -> capability.trim() }
        .filter { capability -> capability != GROWTH_REACTIVATION_CAPABILITY }
        .joinToString(", ")
}

internal fun Request.requiresSharedNodeAcceptanceSession(): Boolean {
    // Trailing slashes are trimmed, so "/client/servers/" still matches. The config pattern
    // accepts exactly one non-empty segment after config: ".../client/config/abc" matches, but
    // ".../client/config/abc/x" does not.
    val path = url.encodedPath.trimEnd('/')
    return when (method) {
        "GET" -> path.endsWith("/client/servers") ||
            path.matches(Regex(".*/client/config/[^/]+$"))
        "POST" -> path.endsWith("/client/connect") ||
            path.endsWith("/client/disconnect")
        else -> false
    }
}

internal fun Response.hasExpiredSharedNodeAcceptanceLease(): Boolean {
    // Uses the same 8 KiB peek-without-consuming approach as the unauthorized checks, looking for
    // offline_reason ACCEPTANCE_LEASE_EXPIRED.
    val body = runCatching { peekBody(MAX_ACCEPTANCE_ERROR_BODY_BYTES).string() }
        .getOrDefault("")
    return EXPIRED_ACCEPTANCE_LEASE_REGEX.containsMatchIn(body)
}

internal fun Request.carriesOwnershipRequestId(): Boolean {
    // True when any Retrofit argument is a ConnectRequest or DisconnectRequest with a non-null
    // requestId; requests without an Invocation tag always give false.
    val invocation = tag(Invocation::class.java) ?: return false
    return invocation.arguments().any { argument ->
        (argument as? DisconnectRequest)?.requestId != null ||
            (argument as? ConnectRequest)?.requestId != null
    }
}

internal fun shouldApplyUnauthorizedPolicy(
    responseCode: Int,
    alreadyRetried: Boolean,
    hasInvalidOrExpiredTokenError: Boolean
): Boolean {
    // All three conditions must hold. A 401 whose body says "authorization header required" gives
    // false, as does a 403, or a second 401 after a retry.
    return responseCode == 401 &&
        !alreadyRetried &&
        hasInvalidOrExpiredTokenError
}

/**
 * Both limits are 8192 bytes; error text that appears beyond this point in a body is never
 * matched.
 */
private const val MAX_ACCEPTANCE_ERROR_BODY_BYTES = 8L * 1024L
private const val MAX_UNAUTHORIZED_ERROR_BODY_BYTES = 8L * 1024L
private val AUTHORIZATION_HEADER_REQUIRED_ERROR_REGEX =
    Regex("""\"error\"\s*:\s*\"authorization header required\"""")
private val INVALID_OR_EXPIRED_TOKEN_ERROR_REGEX =
    Regex("""\"error\"\s*:\s*\"invalid or expired token\"""")
private val EXPIRED_ACCEPTANCE_LEASE_REGEX =
    Regex("""\"offline_reason\"\s*:\s*\"ACCEPTANCE_LEASE_EXPIRED\"""")
