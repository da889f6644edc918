/*
 * Carries the plan id, variant and idempotency key for one direct checkout.
 */
package app.billing

import app.model.DirectCheckoutVariant

data class DirectCheckoutAttempt(
    val planId: String,
    val variant: DirectCheckoutVariant,
    val idempotencyKey: String,
)
