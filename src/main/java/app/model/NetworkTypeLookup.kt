/*
 * Maps free-form text to ConnectionType or ConnectSource values through companion functions. The
 * class itself has no members, and its two companion instances are separate objects.
 */
package app.model

import app.model.ConnectSource
import app.model.ConnectionType

class NetworkTypeLookup {
    companion object {
        val sharedInstance = NetworkTypeLookup()
        val defaultInstance = NetworkTypeLookup()

        /**
         * Trims and lowercases the input, so " Wi-Fi " gives WIFI. Null, blank or unrecognised
         * text gives UNKNOWN rather than null.
         */
        fun parseConnectionType(rawValue: String?): ConnectionType {
            val normalizedValue = rawValue?.trim()?.lowercase()
            return when (normalizedValue) {
                "wifi", "wi-fi" -> ConnectionType.WIFI
                "cellular" -> ConnectionType.CELLULAR
                "ethernet" -> ConnectionType.ETHERNET
                else -> ConnectionType.UNKNOWN
            }
        }

        /**
         * Compares the trimmed text with each entry's label, ignoring case. It returns null for
         * null or blank input or when nothing matches, unlike parseConnectionType.
         */
        fun findConnectionTypeByLabel(label: String?): ConnectionType? {
            val normalizedLabel = label?.trim()
            if (normalizedLabel.isNullOrEmpty()) return null
            return ConnectionType.entries.find { it.label.equals(normalizedLabel, ignoreCase = true) }
        }

        /**
         * Applies the same trimmed, case-insensitive label match to ConnectSource entries.
         */
        fun findNetworkLabelByLabel(label: String?): ConnectSource? {
            val normalizedLabel = label?.trim()
            if (normalizedLabel.isNullOrEmpty()) return null
            return ConnectSource.entries.find { it.label.equals(normalizedLabel, ignoreCase = true) }
        }
    }
}
