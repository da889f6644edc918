/*
 * Adds an X-Client-Capabilities header to each outgoing request, and adds or removes the
 * shared-node acceptance session header. The capability list starts from one of three base
 * strings, chosen by growth acceptance mode and by whether a session applies. Optional tokens are
 * then appended in a fixed order, and auth_hardening_v1 is always last. After the request
 * proceeds, a 503 response that signals an expired lease makes the session controller rotate its
 * session.
 */
package com.elteto.core.network

import okhttp3.Interceptor
import okhttp3.Response

class ClientCapabilitiesInterceptor(
    private val acceptanceSessionController: SharedNodeAcceptanceSessionController =
        SharedNodeAcceptanceSessionController(false),
    private val growthAcceptanceModeController: GrowthAcceptanceModeController =
        GrowthAcceptanceModeController(false),
    private val growthReactivationSupported: Boolean = true,
    private val connectionOwnershipEnabled: () -> Boolean = { false },
    private val boostCapabilitySupported: () -> Boolean = { false },
    private val autoSelectCapabilitySupported: () -> Boolean = { false },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val growthAcceptanceEnabled = growthAcceptanceModeController.isEnabled
        // Growth acceptance mode drops the session entirely; otherwise the controller's session id
        // is used only when the request passes requiresSharedNodeAcceptanceSession.
        val acceptanceSessionId = if (growthAcceptanceEnabled) {
            null
        } else {
            acceptanceSessionController.currentSessionId()
                ?.takeIf { request.requiresSharedNodeAcceptanceSession() }
        }
        // For example, with the mode off and a session present, the base list carries
        // shared_node_acceptance_session_v1 in place of shared_node_auto_connect_v1.
        val baseCapabilities = if (growthAcceptanceEnabled) {
            "growth_acceptance_v1, growth_campaigns_v1, growth_reactivation_v1, free_shared_nodes_v1, shared_node_quality_v1"
        } else if (acceptanceSessionId != null) {
            "free_shared_nodes_v1, shared_node_quality_v1, shared_node_acceptance_session_v1, growth_campaigns_v1, growth_reactivation_v1"
        } else {
            "free_shared_nodes_v1, shared_node_quality_v1, shared_node_auto_connect_v1, growth_campaigns_v1, growth_reactivation_v1"
        }
        val growthCapabilities = if (growthReactivationSupported) {
            baseCapabilities
        } else {
            baseCapabilities.withoutGrowthReactivation()
        }
        // Ownership is advertised if either the toggle is on or the request itself carries an
        // ownership request id, so per-request ownership works with the toggle off.
        val capabilities = if (connectionOwnershipEnabled() || request.carriesOwnershipRequestId()) {
            "$growthCapabilities, connection_ownership_v1"
        } else {
            growthCapabilities
        }
        val capabilitiesWithBoost = if (boostCapabilitySupported()) {
            "$capabilities, $BOOST_V1_CAPABILITY"
        } else {
            capabilities
        }
        val capabilitiesWithAutoSelection = if (autoSelectCapabilitySupported()) {
            "$capabilitiesWithBoost, auto_select_v1"
        } else {
            capabilitiesWithBoost
        }
        val capabilitiesWithAuthHardening =
            "$capabilitiesWithAutoSelection, auth_hardening_v1"
        val builder = request.newBuilder()
            .header(
                "X-Client-Capabilities",
                capabilitiesWithAuthHardening,
            )
        // Removing the header stops a value set earlier in the chain from being forwarded when no
        // session applies.
        if (acceptanceSessionId == null) {
            builder.removeHeader("X-Shared-Node-Acceptance-Session")
        } else {
            builder.header("X-Shared-Node-Acceptance-Session", acceptanceSessionId)
        }
        val response = chain.proceed(builder.build())
        // Rotation happens only for requests that actually sent a session, and the response is
        // returned to the caller either way.
        if (
            acceptanceSessionId != null &&
            response.code == 503 &&
            response.hasExpiredSharedNodeAcceptanceLease()
        ) {
            acceptanceSessionController.rotateAfterLeaseExpired()
        }
        return response
    }
}
