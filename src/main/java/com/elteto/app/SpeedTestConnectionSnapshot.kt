/*
 * Pairs a speed-test connection context with a nullable server name, country and protocol display
 * name.
 */
package com.elteto.app

import com.elteto.core.model.SpeedTestConnectionContext

data class SpeedTestConnectionSnapshot(
    val testContext: SpeedTestConnectionContext,
    val connectedServerName: String?,
    val connectedServerCountry: String?,
    val protocolDisplayName: String?
)
