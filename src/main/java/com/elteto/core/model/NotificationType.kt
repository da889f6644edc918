/*
 * Serializable set of eight notification categories, from connection status through system
 * updates.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationType {
    CONNECTION_STATUS,
    NETWORK_EVENT,

    ACCOUNT,
    SYSTEM,
    NEWS,
    PROMOTION,
    INCIDENT,
    SYSTEM_UPDATE
}
