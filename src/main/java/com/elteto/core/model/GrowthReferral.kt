/*
 * Serializable referral holding an optional state and challenge, each null unless supplied.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReferral(
    val state: String? = null,
    val challenge: GrowthConnectionChallenge? = null,
)
