/*
 * Serializable pair of optional promo states; each defaults to null when absent.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoStatus(
    val activePromo: PromoActiveState? = null,
    val pendingSummary: PromoPendingSummary? = null
)
