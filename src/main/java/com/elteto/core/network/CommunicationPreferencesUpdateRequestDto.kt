/*
 * Serializable request body for updating communication preferences, with snake_case JSON keys and
 * every field optional.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, properties left at their null default are omitted when encoding,
 * and locale keeps its property name as its key.
 */
@Serializable
data class CommunicationPreferencesUpdateRequestDto(
    @SerialName("preference_version")
    val preferenceVersion: Long? = null,
    val locale: String? = null,
    @SerialName("in_app_growth_enabled")
    val inAppGrowthEnabled: Boolean? = null,
    @SerialName("push_growth_enabled")
    val pushGrowthEnabled: Boolean? = null,
    @SerialName("email_growth_enabled")
    val emailGrowthEnabled: Boolean? = null
)
