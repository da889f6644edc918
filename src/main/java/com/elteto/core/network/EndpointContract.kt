/*
 * Marks functions with their per-endpoint auth, token, replay and unauthorized-handling rules; by
 * default, auth is required.
 */
package com.elteto.core.network

/**
 * Runtime retention keeps the annotation readable by reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class EndpointContract(
    val requiresAuth: Boolean = true,
    val attachTokenIfPresent: Boolean = false,
    val replayPolicy: EndpointReplayPolicy = EndpointReplayPolicy.DEFAULT,
    val unauthorizedPolicy: EndpointUnauthorizedPolicy = EndpointUnauthorizedPolicy.NONE
)
