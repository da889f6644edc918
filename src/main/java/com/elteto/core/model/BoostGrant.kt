/*
 * Holds one serializable boost grant; grantId is required, and every other property has a default,
 * mostly null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * An absent status decodes as UNKNOWN.
 */
@Serializable
data class BoostGrant(
    val grantId: String,
    val source: String? = null,
    val status: BoostGrantStatus = BoostGrantStatus.UNKNOWN,
    val durationSec: Long? = null,
    val periodId: String? = null,
    val availableExpiresAtMillis: Long? = null,
    val activatedAtMillis: Long? = null,
    val expiresAtMillis: Long? = null,
    val activationStartsTimer: Boolean? = null
)
