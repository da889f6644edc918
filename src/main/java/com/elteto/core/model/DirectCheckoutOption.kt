/*
 * Priced checkout option whose internal constructor limits creation to this module.
 */
package com.elteto.core.model

data class DirectCheckoutOption internal constructor(
    val variant: DirectCheckoutVariant,
    val unitAmount: Long,
    val currency: String,
    val billingInterval: String,
    val intervalCount: Int,
    val displayAmount: String
)
