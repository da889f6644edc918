package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutVariant

/**
 * The internal constructor keeps other modules from pairing any idempotency key with a plan.
 */
data class DirectCheckoutAttempt internal constructor(
    val planId: String,
    val variant: DirectCheckoutVariant,
    val idempotencyKey: String
)
