/*
 * Groups a server, its node config, a connection generation and a boost activation into one
 * immutable value.
 */
package com.elteto.app

import com.elteto.core.model.BoostActivation
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.VpnNodeConfig

internal data class BoostLeasePlan(
    val server: GroupedServer,
    val config: VpnNodeConfig,
    val connectionGeneration: Long,
    val activation: BoostActivation,
)
