/*
 * Serializable record binding a lease and grant to a connection generation, environment and
 * recovery deadline.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostConnectionBinding(
    val leaseId: String,
    val grantId: String,
    val connectionGeneration: Long,
    val product: String,
    val environment: String,
    val recoveryExpiresAtMillis: Long,
)
