/*
 * A serializable set of growth channel toggles plus a locale; each is nullable and defaults to
 * null.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class CommunicationPreferencesChange(
    val inAppGrowthEnabled: Boolean? = null,
    val pushGrowthEnabled: Boolean? = null,
    val emailGrowthEnabled: Boolean? = null,
    val locale: String? = null
)
