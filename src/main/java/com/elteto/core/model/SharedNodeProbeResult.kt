/*
 * Pairs two probe flags: whether the shared node was accepted and verified.
 */
package com.elteto.core.model

data class SharedNodeProbeResult(
    val accepted: Boolean,
    val verified: Boolean,
)
