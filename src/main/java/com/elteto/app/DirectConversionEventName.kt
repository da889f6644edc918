/*
 * Enumerates the direct conversion event names, each paired with the string that is sent as its
 * wire value.
 */
package com.elteto.app

/**
 * Each wireValue is the constant name lowercased with a direct_ prefix, for example
 * CHECKOUT_AUTH_GATE becomes direct_checkout_auth_gate.
 */
enum class DirectConversionEventName(val wireValue: String) {
    PAYWALL_VIEW("direct_paywall_view"),
    PAYMENT_METHOD_TAP("direct_payment_method_tap"),
    CHECKOUT_AUTH_GATE("direct_checkout_auth_gate"),
    CHECKOUT_AUTH_COMPLETED("direct_checkout_auth_completed"),
    CHECKOUT_REQUESTED("direct_checkout_requested"),
    CHECKOUT_OPENED("direct_checkout_opened"),
    CHECKOUT_RETURNED("direct_checkout_returned"),
    ENTITLEMENT_CONFIRMED("direct_entitlement_confirmed"),
    CHECKOUT_ERROR("direct_checkout_error"),
    FREE_ALTERNATIVE_SELECTED("direct_free_alternative_selected"),
    POST_PAYMENT_RECONNECT_TAP("direct_post_payment_reconnect_tap"),
}
