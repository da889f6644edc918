/*
 * Serializable traffic totals; each counter defaults to zero, so missing fields decode as 0.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ProxyTrafficCounters(
    val bytesSent: Long = 0,
    val bytesReceived: Long = 0,
    val connectionsOpened: Long = 0
)
