/*
 * Pairs one checkout option with the id and display name of its plan.
 */
package com.elteto.app

import com.elteto.core.model.DirectCheckoutOption

internal data class DirectPremiumOffer(
    val planId: String,
    val planName: String,
    val option: DirectCheckoutOption,
)
