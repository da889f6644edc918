/*
 * Serializable ad settings: every field has a default, so missing keys decode to disabled ads with
 * no domains.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MonetizationAds(
    val interstitialEnabled: Boolean = false,
    val appOpenEnabled: Boolean = false,
    val directDomains: List<String> = emptyList()
)
