/*
 * Describes a monetization configuration payload for kotlinx.serialization; every field defaults
 * to null, so keys absent from the input decode without error.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The snake_case keys map to camelCase properties through SerialName, and nested sections that are
 * missing stay null.
 */
@Serializable
data class MonetizationDto(
    @SerialName("policy_version") val policyVersion: String? = null,
    val product: String? = null,
    @SerialName("region_tier") val regionTier: String? = null,
    val storefront: String? = null,
    val paywall: MonetizationPaywallDto? = null,
    val triggers: MonetizationTriggersDto? = null,
    val lifecycle: MonetizationLifecycleDto? = null,
    val ads: MonetizationAdsDto? = null,
)
