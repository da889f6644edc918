/*
 * Reactivation state plus its offers: absent offers decode as an empty list.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthReactivation(
    val state: String? = null,
    val offers: List<GrowthReactivationOffer> = emptyList(),
)
