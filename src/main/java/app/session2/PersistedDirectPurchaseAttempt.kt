/*
 * Holds a direct purchase attempt in a form that can be saved and restored. It records the plan,
 * checkout variant, idempotency key, authentication requirements and flow kind.
 */
package app.session2

import app.model.DirectCheckoutVariant

data class PersistedDirectPurchaseAttempt(
    val planId: String,
    val variant: DirectCheckoutVariant,
    val idempotencyKey: String,
    val entrySource: Callback,
    val returnServerId: String?,
    val createdAtEpochMillis: Long,
    val requiresAuthentication: Boolean,
    val requiresPostAuthenticationValidation: Boolean,
    val authority: PurchaseAuthority?,
    val flowKind: PurchaseFlowKind,
)
