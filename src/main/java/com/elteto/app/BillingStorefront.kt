package com.elteto.app

/**
 * Billing storefront country code, or null. Currently always null.
 */
@Suppress("unused")
internal fun billingStorefrontCountryCode(): String? = null
