/*
 * Names the network kinds reported with a disconnect and parses them from wire strings or network
 * labels.
 */
package com.elteto.core.model

enum class DisconnectNetworkType(val wireValue: String) {
    WIFI("wifi"),
    CELLULAR("cellular"),
    ETHERNET("ethernet"),
    UNKNOWN("unknown");

    companion object {
        fun fromWireValue(value: String?): DisconnectNetworkType? {
            // Null or blank input gives null; otherwise case is ignored, so " WIFI " gives WIFI.
            return value?.trim()?.takeIf { it.isNotEmpty() }?.let { wire ->
                entries.firstOrNull { it.wireValue.equals(wire, ignoreCase = true) }
            }
        }

        /**
         * Never returns null: "Wi-Fi" maps to WIFI, and null or unrecognised labels map to
         * UNKNOWN.
         */
        fun fromNetworkLabel(label: String?): DisconnectNetworkType {
            return when (label?.trim()?.lowercase()) {
                "wifi", "wi-fi" -> WIFI
                "cellular" -> CELLULAR
                "ethernet" -> ETHERNET
                else -> UNKNOWN
            }
        }
    }
}
