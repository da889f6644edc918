/*
 * Serializable offer whose id is required; reward bytes, expiry, title and message default to
 * null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReactivationOffer(
    val id: String,
    val rewardBytes: Long? = null,
    val expiresAt: String? = null,
    val title: String? = null,
    val message: String? = null,
)
