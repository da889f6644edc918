/*
 * Serializable record of an activated promo plan, with its duration and start and expiry
 * timestamps kept as strings.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoActiveState(
    val planName: String,
    val durationDays: Int,
    val activatedAt: String,
    val expiresAt: String,
)
