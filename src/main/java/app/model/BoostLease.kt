/*
 * Serializable lease record in which only leaseId is required; every other field defaults to null
 * when its key is absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostLease(
    val leaseId: String,
    val grantId: String? = null,
    val nodeId: String? = null,
    val status: String? = null,
    val connectionGeneration: Long? = null,
    val activationDeadlineMillis: Long? = null,
    val expiresAtMillis: Long? = null
)
