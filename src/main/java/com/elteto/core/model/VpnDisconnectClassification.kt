/*
 * Serializable set of categories into which a VPN disconnect or failure is sorted.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class VpnDisconnectClassification {
    UNKNOWN,
    USER_INITIATED,
    TRANSIENT_FAILURE,
    TRAFFIC_EXHAUSTION,
    DEVICE_LIMIT_FORCED_STOP,
    CONFIGURATION_FAILURE,
}
