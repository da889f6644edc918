/*
 * Immutable value pairing a grouped server and its node config with a connection generation and
 * boost activation.
 */
package app.session2

import app.model.BoostActivation
import app.model.GroupedServer
import app.model.VpnNodeConfig

internal data class BoostLeasePlan(
    val server: GroupedServer,
    val config: VpnNodeConfig,
    val connectionGeneration: Long,
    val activation: BoostActivation,
)
