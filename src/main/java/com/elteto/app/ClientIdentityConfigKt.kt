/*
 * Picks the storefront country: the normalized billing code first, then the normalized locale
 * country, otherwise null.
 */
package com.elteto.app

import com.elteto.core.network.normalizeStorefrontCountryCode
import java.util.Locale

internal fun resolveClientStorefront(
    billingCountryCode: String?,
    locale: Locale,
): String? = normalizeStorefrontCountryCode(billingCountryCode)
    ?: normalizeStorefrontCountryCode(locale.country)
