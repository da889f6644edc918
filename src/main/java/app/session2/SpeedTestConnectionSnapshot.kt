/*
 * Bundles a speed test context with the connected server's name, country and protocol label, each
 * of which may be null.
 */
package app.session2

import app.model.SpeedTestConnectionContext

data class SpeedTestConnectionSnapshot(
    val testContext: SpeedTestConnectionContext,
    val connectedServerName: String?,
    val connectedServerCountry: String?,
    val protocolDisplayName: String?
)
