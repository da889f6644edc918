/*
 * Carries one direct conversion event: a required name plus optional context fields that default
 * to null, so each sender sets only what applies.
 */
package com.elteto.app

import com.elteto.core.model.DirectCheckoutVariant

internal data class DirectConversionEvent(
    val name: DirectConversionEventName,
    val entrySource: DirectConversionEntrySource? = null,
    val checkoutVariant: DirectCheckoutVariant? = null,
    val stage: DirectPurchaseStage? = null,
    val resultCategory: DirectConversionResultCategory? = null,
    val errorCategory: DirectConversionErrorCategory? = null,
    val restoredContext: Boolean? = null,
)
