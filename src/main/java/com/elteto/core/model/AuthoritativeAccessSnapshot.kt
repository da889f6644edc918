/*
 * Serializable snapshot of optional traffic state and network access; defaults let absent fields
 * decode.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthoritativeAccessSnapshot(
    val trafficState: TrafficStateSnapshot? = null,
    val networkAccess: NetworkAccess = NetworkAccess(),
)
