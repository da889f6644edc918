/*
 * Serializable communication settings with a default for every field, so empty input decodes with
 * in-app and push on and email off.
 */
package app.model

@kotlinx.serialization.Serializable
data class CommunicationPreferences(
    val preferenceVersion: Long? = null,
    val locale: String? = null,
    val inAppGrowthEnabled: Boolean = true,
    val pushGrowthEnabled: Boolean = true,
    val emailGrowthEnabled: Boolean = false,
    val emailUnsubscribedAt: String? = null,
)
