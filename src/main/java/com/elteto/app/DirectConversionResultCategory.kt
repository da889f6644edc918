/*
 * Enumerates four result categories: paid, processing, retryable and blocked.
 */
package com.elteto.app

internal enum class DirectConversionResultCategory {
    PAID,
    PROCESSING,
    RETRYABLE,
    BLOCKED
}
