/*
 * Records one direct checkout attempt as an immutable value; only plan, variant, idempotency key,
 * entry source and creation time must be given, and every other field has a default.
 */
package com.elteto.app

import com.elteto.core.model.DirectCheckoutVariant

internal data class PersistedDirectPurchaseAttempt(
    val planId: String,
    val variant: DirectCheckoutVariant,
    val idempotencyKey: String,
    val entrySource: DirectConversionEntrySource,
    val returnServerId: String? = null,
    val createdAtEpochMillis: Long,
    val requiresAuthentication: Boolean = false,
    val requiresPostAuthenticationValidation: Boolean = false,
    val authority: DirectPurchaseAuthority? = null,
    val flowKind: DirectPurchaseFlowKind = DirectPurchaseFlowKind.PURCHASE,
)
