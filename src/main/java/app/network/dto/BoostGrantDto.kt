/*
 * Holds one boost grant record for kotlinx.serialization. Every field is nullable and defaults to
 * null, so any absent key still decodes without error.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostGrantDto(
    val grantId: String? = null,
    val source: String? = null,
    val status: String? = null,
    val durationSec: Long? = null,
    val periodId: String? = null,
    val availableAt: String? = null,
    val availableExpiresAt: String? = null,
    val activatedAt: String? = null,
    val expiresAt: String? = null,
    val createdAt: String? = null,
    val activationStartsTimer: Boolean? = null
)
