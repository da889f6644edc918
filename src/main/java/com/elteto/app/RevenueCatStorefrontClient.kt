package com.elteto.app

import com.revenuecat.purchases.PurchasesError

/**
 * The message carries the error code's name and the original message.
 */
private fun PurchasesError.asThrowable(): Throwable =
    IllegalStateException("RevenueCat ${code.name}: $message")
