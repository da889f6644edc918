/*
 * Holds a serializable snapshot of a boost lease: its raw recovery text, identifiers, node and
 * connection generation, elapsed-clock deadlines and candidate node configs.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills any property missing from the input with its declared
 * default, so only the fields without defaults are required.
 */
@Serializable
data class BoostRecoveryRecord(
    val rawRecovery: String,
    val grantId: String? = null,
    val leaseId: String,
    val connectionGeneration: Long,
    val leaseNodeId: String,
    val recoveryExpiresAtElapsedMillis: Long? = null,
    val leaseExpiresAtElapsedMillis: Long? = null,
    val activationDeadlineElapsedMillis: Long? = null,
    val candidates: List<VpnNodeConfig> = emptyList(),
    val firstExperience: Boolean = false,
    val leaseExpiryCapElapsedMillis: Long? = null,
)
