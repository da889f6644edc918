/*
 * Places the traffic paywall can be opened from, which resolvePaywallContext maps to a
 * PaywallContext.
 */
package com.elteto.app

enum class TrafficPaywallEntryPoint {
    DEFAULT_UPGRADE,
    CONNECT_TRAFFIC_EXHAUSTED,
    TRAFFIC_EXHAUSTED_BANNER,
    TRAFFIC_EXHAUSTED_PROMPT,
    PROMO_EXPIRED,
    ONBOARDING
}
