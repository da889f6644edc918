/*
 * Maps backend error text and status codes to referral error kinds keyed by their wire strings.
 */
package com.elteto.core.model

enum class ReferralErrorCode(val key: String) {
    INVALID_REFERRAL_CODE("invalid_referral_code"),
    ALREADY_BOUND("already_bound"),
    BINDING_WINDOW_EXPIRED("binding_window_expired"),
    SELF_REFERRAL("self_referral"),
    MILESTONE_NOT_REACHED("milestone_not_reached"),
    ALREADY_CLAIMED("already_claimed"),
    RATE_LIMITED("rate_limited"),
    UNKNOWN("referral_action_failed");

    companion object {
        fun fromBackend(error: String?, statusCode: Int?): ReferralErrorCode {
            // A 429 status wins over any error text.
            if (statusCode == 429) return RATE_LIMITED

            // Matching is trimmed and case-insensitive, so " Already_Bound " gives ALREADY_BOUND;
            // null or unmatched text gives UNKNOWN.
            return entries.firstOrNull { it.key == error?.trim()?.lowercase() } ?: UNKNOWN
        }
    }
}
