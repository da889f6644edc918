/*
 * Lists why a connection ended, each reason paired with its lowercase wire string.
 */
package com.elteto.core.model

enum class DisconnectReason(val wireValue: String) {
    USER("user"),
    STALLED("stalled"),
    PROBE_FAILED("probe_failed"),
    AUTO_SWITCH("auto_switch"),
    NETWORK_CHANGED("network_changed"),
    APP_BACKGROUND("app_background"),
    SYSTEM_REVOKED("system_revoked"),
    SESSION_EXPIRED("session_expired"),
    QUOTA_EXCEEDED("quota_exceeded"),
    OTHER("other");

    companion object {
        fun fromWireValue(value: String?): DisconnectReason? {
            // Null or blank input yields null, not OTHER; otherwise trimmed, case-insensitive
            // matching turns "Stalled" into STALLED.
            return value?.trim()?.takeIf { it.isNotEmpty() }?.let { wire ->
                entries.firstOrNull { it.wireValue.equals(wire, ignoreCase = true) }
            }
        }
    }
}
