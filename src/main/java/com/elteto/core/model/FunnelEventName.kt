/*
 * Fixed set of funnel event names covering paywall, purchase, ad and boost steps; each constant
 * pairs with a lowercase snake_case string in wireValue.
 */
package com.elteto.core.model

enum class FunnelEventName(val wireValue: String) {
    PAYWALL_SHOWN("paywall_shown"),
    PAYWALL_DISMISSED("paywall_dismissed"),
    PAYWALL_PLAN_TAPPED("paywall_plan_tapped"),
    PURCHASE_STARTED("purchase_started"),
    PURCHASE_RESULT("purchase_result"),
    AD_BUTTON_TAPPED("ad_button_tapped"),
    AD_RESULT("ad_result"),
    BOOST_FIRST_EXPERIENCE_STARTED("boost_first_experience_started"),
    BOOST_EXPIRED_CARD_SHOWN("boost_expired_card_shown"),
}
