/*
 * Bundles an endpoint's auth requirement with its unauthorized and replay policies;
 * attachTokenIfPresent defaults to false.
 */
package com.elteto.core.network

data class ResolvedEndpointContract(
    val requiresAuth: Boolean,
    val unauthorizedPolicy: EndpointUnauthorizedPolicy,
    val replayPolicy: EndpointReplayPolicy,
    val attachTokenIfPresent: Boolean = false,
)
