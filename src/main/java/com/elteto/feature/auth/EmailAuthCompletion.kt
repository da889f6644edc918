/*
 * Pairs an email code verification result with a referral code, which may be null.
 */
package com.elteto.feature.auth

import com.elteto.core.model.EmailCodeVerificationResult

data class EmailAuthCompletion(
    val verificationResult: EmailCodeVerificationResult,
    val referralCode: String?,
)
