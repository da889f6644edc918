/*
 * Maps promo-redeem error text to a small fixed set of error keys.
 */
package com.elteto.app

private const val DEFAULT_PROMO_COOLDOWN_SECONDS = 60L

/**
 * Input is trimmed and lowercased first, so " Already Redeemed This Code " gives
 * "already_redeemed", while null or unknown text gives "generic".
 */
fun normalizePromoRedeemError(errorMessage: String?): String =
    when (errorMessage?.trim()?.lowercase()) {
        "invalid or inactive promo code", "invalid_code" -> "invalid_code"
        "already redeemed this code", "already_redeemed" -> "already_redeemed"
        "redemption limit reached", "quota_exhausted" -> "quota_exhausted"
        "code_expired" -> "code_expired"
        "rate_limited" -> "rate_limited"
        "empty" -> "empty"
        else -> "generic"
    }
