/*
 * Lists nine entry sources whose ordinal and name follow declaration order.
 */
package com.elteto.app

internal enum class DirectConversionEntrySource {
    ONBOARDING_SOFT,
    FIRST_CONNECTION,
    TRAFFIC_WARNING_80,
    TRAFFIC_WARNING_90,
    TRAFFIC_EXHAUSTED,
    LOCKED_SERVER,
    CONNECT_BLOCKED,
    PROMO_EXPIRED,
    ACCOUNT,
}
