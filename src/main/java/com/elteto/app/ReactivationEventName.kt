/*
 * Pairs each reactivation event name with its wire string.
 */
package com.elteto.app

/**
 * Every wireValue starts with reactivation_; AUTHENTICATION_REQUIRED maps to the shorter
 * auth_required.
 */
enum class ReactivationEventName(val wireValue: String) {
    OFFER_OPENED("reactivation_offer_opened"),
    AUTHENTICATION_REQUIRED("reactivation_auth_required"),
    OFFER_RESOLVED("reactivation_offer_resolved"),
    CLAIM_TAP("reactivation_claim_tap"),
    CLAIMED("reactivation_claimed"),
    CLAIM_ERROR("reactivation_claim_error"),
    CONNECT_TAP("reactivation_connect_tap"),
}
