/*
 * Serializable eligibility record; every field has a default, so absent keys decode as false or
 * null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostFirstExperience(
    val eligible: Boolean = false,
    val reason: String? = null,
    val durationSec: Long? = null,
    val autoActivate: Boolean = false
)
