/*
 * Decodes one JSON grant record with kotlinx.serialization, mapping snake_case keys to properties
 * and keeping every timestamp as an unparsed string.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a record missing any key still decodes, and
 * callers must handle null for each field.
 */
@Serializable
data class BoostGrantDto(
    @SerialName("grant_id") val grantId: String? = null,
    val source: String? = null,
    val status: String? = null,
    @SerialName("duration_sec") val durationSec: Long? = null,
    @SerialName("period_id") val periodId: String? = null,
    @SerialName("available_at") val availableAt: String? = null,
    @SerialName("available_expires_at") val availableExpiresAt: String? = null,
    @SerialName("activated_at") val activatedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("activation_starts_timer") val activationStartsTimer: Boolean? = null,
)
