/*
 * Serializable record tying a lease and grant to a connection generation, with a recovery expiry
 * in milliseconds.
 */
package app.model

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
