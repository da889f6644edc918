/*
 * Lists the situations the paywall can be opened under, such as exhausted traffic.
 */
package com.elteto.app

enum class PaywallContext {
    DEFAULT,
    TRAFFIC_EXHAUSTED,
    PROMO_EXPIRED,
    ONBOARDING,
    BOOST_EXPIRED,
    HEAVY_TRAFFIC,
}
