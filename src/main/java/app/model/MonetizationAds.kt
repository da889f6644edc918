package app.model

import kotlinx.serialization.Serializable

/**
 * All fields have defaults, so an empty object gives both flags false and no domains.
 */
@Serializable
data class MonetizationAds(
    val interstitialEnabled: Boolean = false,
    val appOpenEnabled: Boolean = false,
    val directDomains: List<String> = emptyList()
)
