/*
 * Holds a user's communication preferences for kotlinx.serialization and maps snake_case JSON keys
 * to Kotlin properties. Every field defaults to null, so absent keys decode as null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * locale has no SerialName, so its property name is also its JSON key.
 */
@Serializable
data class CommunicationPreferencesDto(
    @SerialName("preference_version") val preferenceVersion: Long? = null,
    val locale: String? = null,
    @SerialName("in_app_growth_enabled") val inAppGrowthEnabled: Boolean? = null,
    @SerialName("push_growth_enabled") val pushGrowthEnabled: Boolean? = null,
    @SerialName("email_growth_enabled") val emailGrowthEnabled: Boolean? = null,
    @SerialName("email_unsubscribed_at") val emailUnsubscribedAt: String? = null,
)
