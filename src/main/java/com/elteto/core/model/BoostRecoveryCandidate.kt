/*
 * Describes one recovery candidate node by id, protocol, host, port and config.
 */
package com.elteto.core.model

data class BoostRecoveryCandidate(
    val nodeId: String,
    val protocol: String,
    val host: String,
    val port: Int,
    val config: ServerConfig
)
