/*
 * Replay setting per endpoint; NEVER sends requests to the separate never-replay client.
 */
package com.elteto.core.network

enum class EndpointReplayPolicy {
    DEFAULT,
    NEVER,
}
