/*
 * Holds communication preference values, mapped by @SerialName to snake_case keys.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so any key missing from the input decodes as
 * null; emailUnsubscribedAt stays a raw String.
 */
@Serializable
data class CommunicationPreferencesDto(
    @SerialName("preference_version")
    val preferenceVersion: Long? = null,
    @SerialName("locale")
    val locale: String? = null,
    @SerialName("in_app_growth_enabled")
    val inAppGrowthEnabled: Boolean? = null,
    @SerialName("push_growth_enabled")
    val pushGrowthEnabled: Boolean? = null,
    @SerialName("email_growth_enabled")
    val emailGrowthEnabled: Boolean? = null,
    @SerialName("email_unsubscribed_at")
    val emailUnsubscribedAt: String? = null,
)
