/*
 * Holds the refresh-failure message key and a normalizer that trims and uppercases referral codes,
 * returning null for null or blank input, so " ab1 " becomes "AB1".
 */
package com.elteto.core.model

const val REFERRAL_REFRESH_FAILED_KEY = "referral_refresh_failed"

fun normalizeReferralCode(rawValue: String?): String? = rawValue
    ?.trim()
    ?.uppercase()
    ?.takeIf { it.isNotEmpty() }
