/*
 * Resolves the build's distribution channel once into a shared ClientIdentity. The value is
 * trimmed and lowercased first, so " Play " maps to "google_play".
 */
package app.session2

import app.network.dto.ClientIdentity

abstract class DistributionChannel {
    companion object {
        /**
         * Any other value throws IllegalStateException during companion initialisation, on first
         * access to channel.
         */
        @JvmField
        val channel: ClientIdentity = ClientIdentity(
            value = when (BuildConfig.DISTRIBUTION_CHANNEL.trim().lowercase()) {
                "direct" -> "direct"
                "google_play", "play" -> "google_play"
                else -> throw IllegalStateException("unknown distribution channel: ${BuildConfig.DISTRIBUTION_CHANNEL}")
            },
        )
    }
}
