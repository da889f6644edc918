package com.elteto.core.network

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation

/**
 * Only NEVER suppresses the replay. DEFAULT and every other policy allow it.
 */
internal fun shouldReplayUnauthorizedRequest(replayPolicy: EndpointReplayPolicy): Boolean {
    return replayPolicy != EndpointReplayPolicy.NEVER
}

internal fun endpointPolicyClients(
    builder: OkHttpClient.Builder
): EndpointPolicyClients {
    val baseClient = builder.build()
    // Derived from the base client, so it keeps its settings but never follows redirects or
    // retries after a connection failure. Its own pool keeps it off the base client's pooled
    // connections.
    val neverReplayClient = baseClient.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .connectionPool(ConnectionPool())
        .addNetworkInterceptor(NeverReplayFollowUpGuardInterceptor())
        .build()
    // The third client has the same no-replay settings but a separate connection pool again.
    return EndpointPolicyClients(
        baseClient,
        neverReplayClient,
        neverReplayClient.newBuilder()
            .connectionPool(ConnectionPool())
            .build()
    )
}

/**
 * Suffix match, so any prefix works, e.g. "/api/v1/client/node-probe".
 */
internal fun Request.isOneTimeSharedNodeProbe(): Boolean =
    method == "POST" && url.encodedPath.endsWith("/client/node-probe")

internal fun Response.hasAuthorizationHeaderRequiredError(): Boolean {
    // peekBody leaves the body readable for the caller and reads at most 8 KiB. A read failure
    // gives "", which never matches.
    val body = runCatching { peekBody(MAX_UNAUTHORIZED_ERROR_BODY_BYTES).string() }.getOrDefault("")
    return AUTHORIZATION_HEADER_REQUIRED_ERROR_REGEX.containsMatchIn(body)
}

internal fun Response.hasInvalidOrExpiredTokenError(): Boolean {
    val body = runCatching { peekBody(MAX_UNAUTHORIZED_ERROR_BODY_BYTES).string() }.getOrDefault("")
    return INVALID_OR_EXPIRED_TOKEN_ERROR_REGEX.containsMatchIn(body)
}

/**
 * Requests without a Retrofit Invocation tag or annotation get the defaults: auth required, policy
 * NONE, replay DEFAULT, no optional token.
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
 * This matches AUTHORIZATION_HEADER_REQUIRED_ERROR_REGEX, so a locally built response is
 * classified like the server's own error.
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
internal const val GROWTH_CAPABILITIES = "$GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY"
internal const val GROWTH_ACCEPTANCE_CAPABILITIES = "$GROWTH_ACCEPTANCE_CAPABILITY, $GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY, $FREE_SHARED_NODES_CAPABILITY, $SHARED_NODE_QUALITY_CAPABILITY"
internal const val SHARED_NODE_CAPABILITIES = "$FREE_SHARED_NODES_CAPABILITY, $SHARED_NODE_QUALITY_CAPABILITY, $SHARED_NODE_AUTO_CONNECT_CAPABILITY, $GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY"
internal const val SHARED_NODE_ACCEPTANCE_CAPABILITIES = "$FREE_SHARED_NODES_CAPABILITY, $SHARED_NODE_QUALITY_CAPABILITY, $SHARED_NODE_ACCEPTANCE_SESSION_CAPABILITY, $GROWTH_CAMPAIGNS_CAPABILITY, $GROWTH_REACTIVATION_CAPABILITY"
internal const val AUTH_HARDENING_V1_CAPABILITY = "auth_hardening_v1"
internal const val CONNECTION_OWNERSHIP_CAPABILITY = "connection_ownership_v1"

/**
 * Base capabilities are always sent, in this order. Reactivation and auto-select are appended only
 * when their flags are set.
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
 * Entries are trimmed and rejoined with ", ". For example, "a, growth_reactivation_v1,b" becomes
 * "a, b".
 */
internal fun String.withoutGrowthReactivation(): String {
    return split(',')
        .map { capability -> capability.trim() }
        .filter { capability -> capability != GROWTH_REACTIVATION_CAPABILITY }
        .joinToString(", ")
}

internal fun Request.requiresSharedNodeAcceptanceSession(): Boolean {
    // The trailing slash is trimmed first, so "/client/servers/" still matches. The config pattern
    // needs one non-empty segment after "config/".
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
    val body = runCatching { peekBody(MAX_ACCEPTANCE_ERROR_BODY_BYTES).string() }
        .getOrDefault("")
    return EXPIRED_ACCEPTANCE_LEASE_REGEX.containsMatchIn(body)
}

/**
 * True only for a Retrofit call whose arguments include a ConnectRequest or DisconnectRequest with
 * a non-null requestId.
 */
internal fun Request.carriesOwnershipRequestId(): Boolean {
    val invocation = tag(Invocation::class.java) ?: return false
    return invocation.arguments().any { argument ->
        (argument as? DisconnectRequest)?.requestId != null ||
            (argument as? ConnectRequest)?.requestId != null
    }
}

/**
 * Allows one replay, and only for a 401 carrying the invalid-or-expired-token error. A 401 saying
 * the header is required does not qualify.
 */
internal fun shouldApplyUnauthorizedPolicy(
    responseCode: Int,
    alreadyRetried: Boolean,
    hasInvalidOrExpiredTokenError: Boolean
): Boolean {
    return responseCode == 401 &&
        !alreadyRetried &&
        hasInvalidOrExpiredTokenError
}

private const val MAX_ACCEPTANCE_ERROR_BODY_BYTES = 8L * 1024L
private const val MAX_UNAUTHORIZED_ERROR_BODY_BYTES = 8L * 1024L
private val AUTHORIZATION_HEADER_REQUIRED_ERROR_REGEX =
    Regex("""\"error\"\s*:\s*\"authorization header required\"""")
private val INVALID_OR_EXPIRED_TOKEN_ERROR_REGEX =
    Regex("""\"error\"\s*:\s*\"invalid or expired token\"""")
private val EXPIRED_ACCEPTANCE_LEASE_REGEX =
    Regex("""\"offline_reason\"\s*:\s*\"ACCEPTANCE_LEASE_EXPIRED\"""")
