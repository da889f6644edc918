/*
 * Serializable data holder whose fields all default to null, so keys missing from the input decode
 * without error.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps two properties to snake_case keys; the other properties keep their Kotlin names.
 */
@Serializable
data class BoostFirstExperienceDto(
    val eligible: Boolean? = null,
    val reason: String? = null,
    @SerialName("duration_sec") val durationSec: Long? = null,
    @SerialName("auto_activate") val autoActivate: Boolean? = null,
)
