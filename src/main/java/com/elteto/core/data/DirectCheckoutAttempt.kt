package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutVariant

/**
 * The private constructor keeps other code from pairing any idempotency key with a plan.
 */
data class DirectCheckoutAttempt private constructor(
    val planId: String,
    val variant: DirectCheckoutVariant,
    val idempotencyKey: String
)
