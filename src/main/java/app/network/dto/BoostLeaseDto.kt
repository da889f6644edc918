/*
 * Holds one boost lease as received from the network; every field is nullable, defaults to null,
 * and times stay strings.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostLeaseDto(
    val leaseId: String? = null,
    val grantId: String? = null,
    val nodeId: String? = null,
    val status: String? = null,
    val connectionGeneration: Long? = null,
    val activationDeadline: String? = null,
    val expiresAt: String? = null,
)
