/*
 * Groups a lease with its node endpoint, server config and recovery authorization.
 */
package com.elteto.core.model

data class BoostActivation(
    val lease: BoostLease,
    val nodeId: String,
    val host: String,
    val port: Int,
    val protocol: String,
    val config: ServerConfig,
    val recovery: BoostRecoveryAuthorization
)
